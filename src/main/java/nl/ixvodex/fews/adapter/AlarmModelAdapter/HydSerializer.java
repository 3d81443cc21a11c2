/*
 * Writes time series content as a text file of dated blocks: per time step one block of station
 * water levels, and later one block of station flows. Each block has a bracketed section name, a
 * date line, a variable line and a quoted column header. serialize stores the content and writer
 * in fields, resets hasWrittenData, then runs the water level pass before the flow pass, so every
 * WaterLevels block precedes any Flows block. Both passes move the content's time and series
 * cursors, and rows come only from series whose parameter id is exactly "Level" or "Flows" and
 * whose value is not missing.
 */
package nl.ixvodex.fews.adapter.AlarmModelAdapter;

import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HydSerializer implements TextSerializer<TimeSeriesContent> {
    private static final Logger log = LogManager.getLogger();

    /**
     * Day, month and year separated by dots, then hour and minute also separated by a dot.
     */
    private static final String DATE_PATTERN = "dd.MM.yyyy HH.mm";

    private FastDateFormat fastDateFormat;

    private LineWriter writer = null;
    private TimeSeriesContent timeSeriesContent = null;
    /**
     * Set by either pass when it closes a block; read only at the end of serialize to decide
     * whether to log an error.
     */
    private boolean hasWrittenData = false;

    /**
     * A time with no usable "Level" value writes nothing, not even a header, because the header is
     * emitted on the first qualifying row.
     */
    private void writeWaterLevelEvents() throws Exception {
        timeSeriesContent.setContentTimeIndex(0);
        int timeIndexCount = timeSeriesContent.getContentTimeCount();

        for (int i = 0; i < timeIndexCount; i++) {
            boolean firstData = true;
            timeSeriesContent.setContentTimeIndex(i);
            long time = timeSeriesContent.getTime();
            String date = fastDateFormat.format(time);

            int timeSeriesCount = timeSeriesContent.getTimeSeriesCount();

            for (int j = 0; j < timeSeriesCount; j++) {
                timeSeriesContent.setTimeSeriesIndex(j);
                // The time cursor is set again after choosing series j so the value and missing
                // flag read next belong to time i of that series.
                timeSeriesContent.setContentTimeIndex(i);
                String locationId = timeSeriesContent.getTimeSeriesHeader().getLocationId();
                float value = timeSeriesContent.getValue();

                if (timeSeriesContent.getTimeSeriesHeader().getParameterId().equals("Level")
                        && !timeSeriesContent.isValueMissing()) {
                    if (firstData) {
                        String headerStr = "[WaterLevels]\n" + "Date=" + date + "\n" + "Variable=WaterLevel" + "\n"
                                + "\"Station\",\"Level\"" + "\n";

                        writer.write(headerStr);
                        firstData = false;
                    }

                    // With Locale.US, the decimal separator is always a point,
                    // whatever the default locale. 12.345 becomes 12.3.
                    String row = "\"" + locationId + "\"" + "," + String.format(Locale.US, "%.1f", value) + "\r\n";
                    writer.write(row);
                }
            }
            // firstData still true means no row was written for this time, so no blank separator
            // line follows either.
            if (!firstData) {
                writer.write("\r\n");
                hasWrittenData = true;
            }
        }
    }

    /**
     * Same pass as for water levels, but it selects the "Flows" parameter and labels the block
     * [Flows].
     */
    private void writeFlowEvents() throws Exception {
        timeSeriesContent.setContentTimeIndex(0);
        int timeIndexCount = timeSeriesContent.getContentTimeCount();

        for (int i = 0; i < timeIndexCount; i++) {
            boolean firstData = true;
            timeSeriesContent.setContentTimeIndex(i);
            long time = timeSeriesContent.getTime();
            String date = fastDateFormat.format(time);

            int timeSeriesCount = timeSeriesContent.getTimeSeriesCount();

            for (int j = 0; j < timeSeriesCount; j++) {
                timeSeriesContent.setTimeSeriesIndex(j);
                timeSeriesContent.setContentTimeIndex(i);
                String locationId = timeSeriesContent.getTimeSeriesHeader().getLocationId();
                float value = timeSeriesContent.getValue();

                if (timeSeriesContent.getTimeSeriesHeader().getParameterId()
                        .equals("Flows")
                        && !timeSeriesContent.isValueMissing()) {
                    if (firstData) {
                        String headerStr = "[Flows]\n" + "Date=" + date + "\n" + "Variable=Flow" + "\n"
                                + "\"Station\",\"Flow\"" + "\n";

                        writer.write(headerStr);
                        firstData = false;
                    }

                    // For station A with flow 7.26 the row reads "A",7.3 followed by a carriage
                    // return and line feed.
                    String row = "\"" + locationId + "\"" + "," + String.format(Locale.US, "%.1f", value) + "\r\n";
                    writer.write(row);
                }
            }
            if (!firstData) {
                writer.write("\r\n");
                hasWrittenData = true;
            }
        }
    }

    @Override
    public void serialize(TimeSeriesContent timeSeriesParser, LineWriter lineWriter, String declaredComment) throws Exception {
        // Dates are formatted in the content's default time zone, not the system's.
        this.fastDateFormat = FastDateFormat.getInstance(DATE_PATTERN, timeSeriesParser.getDefaultTimeZone(),
                Locale.US, fastDateFormat);

        this.timeSeriesContent = timeSeriesParser;
        this.writer = lineWriter;
        this.hasWrittenData = false;

        if (log.isDebugEnabled()) {
            log.debug("Writing data to " + declaredComment);
        }
        writeWaterLevelEvents();
        writeFlowEvents();

        // An empty result is only logged as an error, not thrown, so callers get a file with no
        // blocks.
        if (!hasWrittenData) {
            log.error("Could not find any valid data to write to " + declaredComment);
        }
    }
}
