/*
 * Reads an ensemble forecast file. Its first line begins with the location id. It is followed by
 * blocks, each made of a header line and 52 value lines. The header line holds the parameter id
 * and a yyyyMMddHH forecast time. The value lines cover the deterministic run, the control run and
 * 50 ensemble members, in that order. parse stores the reader, the content handler and the
 * forecast time in fields, which parseValues then uses to turn each value line into a series of
 * 6-hourly values.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

public class KnmiEpsTimeSeriesParser implements TextParser<TimeSeriesContentHandler>{
    private TimeSeriesContentHandler contentHandler = null;
    private LineReader reader = null;

    /**
     * Holds the forecast time of the current block in milliseconds, as the base for value times.
     * It is set before each block's value lines are read.
     */
    private long forecastTime = Long.MIN_VALUE;
    /**
     * One buffer is shared by header lines and value lines, so each parseValues call overwrites
     * the parameter id and time read from the header line.
     */
    private String[] buffer = new String[1000];

    public void parse(LineReader reader, String fileName, TimeSeriesContentHandler contentHandler) throws Exception {
        this.reader = reader;
        this.contentHandler = contentHandler;

        this.contentHandler.addMissingValue(9999.0F);
        this.contentHandler.addMissingValue(99999.0F);
        DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
        timeSeriesHeader.setCurrentReader(reader);

        // The location id is the text before the first space on the first line, and it applies to
        // every block.
        String locationId = TextUtils.leftFrom(reader.readLine(), ' ');
        timeSeriesHeader.setLocationId(locationId);

        while (reader.readLine(' ', '\"', buffer) != -1) {
            String parameterId = buffer[0];
            // Each block gets its own header. Within a block, the same header is changed and
            // passed again for every run.
            timeSeriesHeader = new DefaultTimeSeriesHeader();
            timeSeriesHeader.setCurrentReader(reader);
            timeSeriesHeader.setLocationId(locationId);
            timeSeriesHeader.setForecastTime(contentHandler.getDefaultTimeZone(),
                    "yyyyMMddHH", buffer[1]);
            forecastTime = timeSeriesHeader.getForecastTime();

            timeSeriesHeader.setParameterId(parameterId + "_deterministic");
            contentHandler.setNewTimeSeriesHeader(timeSeriesHeader);
            parseValues();

            timeSeriesHeader.setParameterId(parameterId + "_control");
            contentHandler.setNewTimeSeriesHeader(timeSeriesHeader);
            parseValues();

            // Every member has the same "_ensemble" parameter and is told apart only by its
            // ensemble member index, which runs from 0 to 49.
            for (int i = 0; i < 50; ++i) {
                timeSeriesHeader.setParameterId(parameterId + "_ensemble");
                timeSeriesHeader.setEnsembleMemberIndex(i);
                contentHandler.setNewTimeSeriesHeader(timeSeriesHeader);
                parseValues();
            }
        }
    }

    private void parseValues() throws Exception {
        int counter = reader.readLine(' ', buffer);

        for (int i = 0; i < counter; ++i) {
            // Value i is placed (i + 1) times six hours after the forecast time. For example, i =
            // 0 gives +21,600,000 ms, and i = 3 gives +24 hours.
            contentHandler.setTime(forecastTime + 6L * 3600000L * (i + 1));
            contentHandler.setValue('.', buffer[i]);
            contentHandler.applyCurrentFields();
        }
    }
}
