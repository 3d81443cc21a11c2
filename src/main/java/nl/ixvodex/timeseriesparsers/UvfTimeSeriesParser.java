package nl.ixvodex.timeseriesparsers;

import java.io.IOException;

import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * Reads UVF files as the UVF serializer writes them. Lines starting with '$' are comments. Each
 * block starts with a line "*Z", then a line with the parameter (columns 1-15), the unit (16-30)
 * and the start and end century (31-35 and 36-40, e.g. "1900" and "2000"), a line with the
 * location (columns 1-15, then x, y and z), a line with the start and end of the period as
 * yyMMddHHmm yyMMddHHmm, and then one line per value: yyMMddHHmm followed by the value. A value
 * "M" is missing. The two-digit years take the start century unless that gives a year before the
 * start of the period; then they take the end century.
 */
public class UvfTimeSeriesParser implements TextParser<TimeSeriesContentHandler> {

    private LineReader reader = null;
    private String virtualFileName = null;
    private TimeSeriesContentHandler contentHandler = null;

    private int startCentury = 0;
    private int endCentury = 0;
    private int startYear = 0;

    @Override
    public void parse(LineReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler) throws IOException {
        this.reader = reader;
        this.virtualFileName = virtualFileName;
        this.contentHandler = contentHandler;
        contentHandler.addMissingValue("M");

        String line = reader.readLine();
        while (line != null) {
            if (!line.trim().toUpperCase().startsWith("*Z")) {
                line = reader.readLine();
                continue;
            }
            line = parseBlock();
        }
    }

    /**
     * Reads one block after its "*Z" line; returns the first line after the block, or null at the
     * end of the file.
     */
    private String parseBlock() throws IOException {
        String parameterLine = readHeaderLine("parameter");
        String locationLine = readHeaderLine("location");
        String periodLine = readHeaderLine("period");

        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setParameterId(field(parameterLine, 0, 15));
        String unit = field(parameterLine, 15, 30);
        if (!unit.isEmpty()) header.setUnit(unit);
        startCentury = parseCentury(field(parameterLine, 30, 35));
        endCentury = parameterLine.length() > 35 ? parseCentury(field(parameterLine, 35, 40)) : startCentury;
        header.setLocationId(field(locationLine, 0, 15));
        String period = periodLine.trim();
        if (period.length() < 2) throw new IOException("Period line yyMMddHHmm yyMMddHHmm expected in " + virtualFileName + " line " + reader.getLineNumber());
        startYear = startCentury + parseInt(period.substring(0, 2));
        contentHandler.setNewTimeSeriesHeader(header);
        boolean rejected = contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected();

        String line;
        while ((line = reader.readLine()) != null) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("$")) continue;
            if (trimmed.toUpperCase().startsWith("*Z")) return line;
            if (rejected) continue;
            if (trimmed.length() < 10) throw new IOException("Time yyMMddHHmm expected in " + virtualFileName + " line " + reader.getLineNumber() + ": " + line);
            int year = startCentury + parseInt(trimmed.substring(0, 2));
            if (year < startYear) year = endCentury + parseInt(trimmed.substring(0, 2));
            contentHandler.setTime(contentHandler.getDefaultTimeZone(), "yyyyMMddHHmm", year + trimmed.substring(2, 10));
            contentHandler.setValue('.', trimmed.substring(10).trim());
            contentHandler.applyCurrentFields();
        }
        return null;
    }

    private String readHeaderLine(String what) throws IOException {
        String line = reader.readLine();
        while (line != null && line.startsWith("$")) line = reader.readLine();
        if (line == null) throw new IOException("UVF block ends before its " + what + " line in " + virtualFileName);
        return line;
    }

    private int parseCentury(String text) throws IOException {
        int res = parseInt(text);
        // written as "1900"; a bare "19" also names the 20th century
        return res < 100 ? res * 100 : res;
    }

    private int parseInt(String text) throws IOException {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new IOException("Number expected instead of '" + text + "' in " + virtualFileName + " line " + reader.getLineNumber(), e);
        }
    }

    private static String field(String line, int start, int end) {
        if (start >= line.length()) return "";
        return line.substring(start, Math.min(end, line.length())).trim();
    }
}
