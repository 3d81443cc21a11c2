package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * Reads EKSW synoptic files. Each file holds one time, its extension as yyyyMMddHH. The first
 * three lines are a header; a row starting with PPP-GRAD ends the data. Rows of 38 to 64
 * characters hold the station in columns 5-8 and the parameters PP (10-12), TL (14-16), TP
 * (17-19), DD (21-22), FF (23-24) and RRR (36-38). A field with '/' is missing; a field that is no
 * number fails the file. Shorter rows are skipped, longer rows are logged and skipped.
 */
public class EkswTimeSeriesParser implements TextParser<TimeSeriesContentHandler> {

    private static final String[] PARAMETER_IDS = {"PP", "TL", "TP", "DD", "FF", "RRR"};
    private static final int[] START = {9, 13, 16, 20, 22, 35};
    private static final int[] END = {12, 16, 19, 22, 24, 38};
    private static final int MIN_LINE_LENGTH = 38;
    private static final int MAX_LINE_LENGTH = 64;

    private FastDateFormat dateFormat = null;

    @Override
    public void parse(LineReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler) throws Exception {
        dateFormat = FastDateFormat.getInstance("yyyyMMddHH", contentHandler.getDefaultTimeZone(), Locale.US, dateFormat);
        String ext = FileUtils.getFileExt(virtualFileName);
        if (ext == null || ext.length() < 2)
            throw new IOException("Cannot get the time from the extension (yyyyMMddHH) of " + virtualFileName);
        long time = dateFormat.parseToMillis(ext);

        int lineCount = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            if (++lineCount <= 3) continue;
            line = line.trim();
            if (line.length() < 8) continue;
            if (line.substring(0, 8).equalsIgnoreCase("PPP-GRAD")) break;
            if (line.length() < MIN_LINE_LENGTH || line.length() > MAX_LINE_LENGTH) {
                contentHandler.warn(virtualFileName + ": line of " + line.length() + " characters skipped, " + MIN_LINE_LENGTH + " to " + MAX_LINE_LENGTH + " expected: " + line);
                continue;
            }
            String locationId = line.substring(4, 8).trim();
            for (int i = 0; i < PARAMETER_IDS.length; i++) {
                DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
                header.setLocationId(locationId);
                header.setParameterId(PARAMETER_IDS[i]);
                contentHandler.setTimeSeriesHeader(header);
                if (!contentHandler.isHeaderWanted()) continue;
                String value = line.substring(START[i], END[i]);
                contentHandler.setTime(time);
                contentHandler.setValue(parseValue(value, virtualFileName, reader));
                contentHandler.applyCurrentFields();
            }
        }
        if (lineCount < 4) throw new IOException("No data after the three header lines of " + virtualFileName);
    }

    private static float parseValue(String valueText, String virtualFileName, LineReader reader) throws IOException {
        if (valueText.indexOf('/') >= 0) return Float.NaN;
        try {
            return Float.parseFloat(valueText);
        } catch (NumberFormatException e) {
            throw new IOException("Value expected instead of '" + valueText + "' in " + virtualFileName + " line " + reader.getLineNumber(), e);
        }
    }
}
