package nl.ixvodex.timeseriesparsers;

import java.io.IOException;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * Reads SHD files: blocks that each begin with a "%ASCI" line, name location and parameter in a
 * "%HBCH - location - parameter" line, may give the unit on the block's third line
 * ("% x - y - unit"), and hold tab-separated "dd.MM.yyyy HH:mm value" rows. Lines starting with
 * '#' are comments, other '%' lines are skipped, and a row without a value is missing. Rows before
 * the "%HBCH" line of their block are dropped.
 */
public class ShdTimeSeriesParser implements TextParser<TimeSeriesContentHandler> {

    @Override
    public void parse(LineReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler) throws IOException {
        DefaultTimeSeriesHeader header = null;
        // The header goes to the handler with the first row of its block, after the unit line.
        boolean headerSent = false;
        boolean rejected = true;
        int blockLine = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            String buffer = line.trim();
            if (buffer.isEmpty() || buffer.startsWith("#")) continue;
            blockLine++;
            String key = buffer.substring(0, Math.min(5, buffer.length()));
            if (key.equalsIgnoreCase("%ASCI")) {
                blockLine = 1;
                header = null;
                continue;
            }
            if (key.equalsIgnoreCase("%HBCH")) {
                String[] parts = TextUtils.splitString(buffer, '-');
                if (parts.length < 3) continue;
                header = new DefaultTimeSeriesHeader();
                header.setLocationId(parts[1].trim());
                header.setParameterId(parts[2].trim());
                headerSent = false;
                continue;
            }
            if (buffer.charAt(0) == '%') {
                if (blockLine == 3 && header != null && !headerSent) {
                    String[] parts = TextUtils.splitString(buffer, '-');
                    if (parts.length >= 3) header.setUnit(parts[2].trim());
                }
                continue;
            }
            if (header == null) continue;
            if (!headerSent) {
                contentHandler.setNewTimeSeriesHeader(header);
                rejected = contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected();
                headerSent = true;
            }
            if (rejected) continue;
            String[] parts = TextUtils.splitString(buffer, '\t');
            if (parts.length < 2)
                throw new IOException("Date and time separated by a tab expected in " + virtualFileName + " line " + reader.getLineNumber() + ": " + line);
            contentHandler.setTime(contentHandler.getDefaultTimeZone(), "dd.MM.yyyy HH:mm", parts[0].trim() + ' ' + parts[1].trim());
            if (parts.length > 2) {
                contentHandler.setValue('.', parts[2].trim());
            } else {
                contentHandler.setValue(Float.NaN);
            }
            contentHandler.applyCurrentFields();
        }
    }
}
