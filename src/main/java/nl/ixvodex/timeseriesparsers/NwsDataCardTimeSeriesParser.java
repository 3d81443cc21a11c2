package nl.ixvodex.timeseriesparsers;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * Reads an NWS datacard file (layout in {@link NwsDataCardAbstractTimeSeriesParser}) as one time
 * series. The first value falls one interval after the start of the first month of the second
 * header card, every next value one interval later, through all data cards. An accumulated value
 * (-998) is spread evenly over itself and the values up to the next plain value.
 */
public class NwsDataCardTimeSeriesParser extends NwsDataCardAbstractTimeSeriesParser {

    @Override
    public void parse(final LineReader reader, final String virtualFileName, final TimeSeriesContentHandler contentHandler) throws IOException {
        this.contentHandler = contentHandler;
        this.reader = reader;
        this.virtualFileName = virtualFileName;
        parseHeaders();

        int month;
        int year;
        try {
            month = Integer.parseInt(startMonth);
            year = Integer.parseInt(startYear);
        } catch (NumberFormatException e) {
            throw new IOException("First month and year expected in the second datacard header of " + virtualFileName, e);
        }
        Calendar calendar = new GregorianCalendar(contentHandler.getDefaultTimeZone());
        calendar.clear();
        calendar.set(year, month - 1, 1, 0, 0, 0);
        currentTime = calendar.getTimeInMillis();

        contentHandler.setNewTimeSeriesHeader(header);
        if (contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) return;

        String line;
        while ((line = reader.readLine()) != null) {
            if (line.startsWith("$") || line.trim().isEmpty()) continue;
            parseDataLine(line);
        }
    }

    private void parseDataLine(String line) throws IOException {
        // Values start at column 21, each width characters wide; a card may hold fewer values.
        String values = line.length() > 20 ? line.substring(20) : "";
        for (int i = 0; i < numValues && values.length() > 0; i++) {
            String value = values.substring(0, Math.min(width, values.length())).trim();
            values = values.length() > width ? values.substring(width) : "";
            if (value.isEmpty()) break;
            currentTime += interval;
            if (isAccumulatedValue(value)) {
                accumulatedTimes.add(currentTime);
                continue;
            }
            float parsedValue = parseValue(value);
            if (!accumulatedTimes.isEmpty()) {
                accumulatedTimes.add(currentTime);
                int n = accumulatedTimes.size();
                for (int k = 0; k < n; k++) {
                    contentHandler.setTime(accumulatedTimes.get(k).longValue());
                    contentHandler.setValue(parsedValue / n);
                    contentHandler.applyCurrentFields();
                }
                accumulatedTimes.clear();
                continue;
            }
            contentHandler.setTime(currentTime);
            contentHandler.setValue(parsedValue);
            contentHandler.applyCurrentFields();
        }
    }
}
