/*
 * Writes time series as SHEF .E text. Output starts with a two-line comment header carrying the
 * forecast time zero. Each series with an equidistant step then gets a .ER header line followed by
 * data lines of eight fixed-width values. serialize rebuilds the date formatters for the content's
 * default time zone and stores content, writer and the current header in fields that the private
 * methods read. Series whose time step is not equidistant are logged and skipped entirely.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

/**
 * Class that generates output of the forecasts in the SHEF .E format.
 */
public class ShefTimeSeriesSerializer implements TextSerializer<TimeSeriesContent> {
    private static final Logger log = Logger.getLogger(ShefTimeSeriesSerializer.class);

    /**
     * Eight bytes wide, the same width as each formatted value, so missing and present values line
     * up in the columns.
     */
    private static final byte[] MISSING_VALUE = "       M".getBytes();
    private final long timeZero;

    private FastDateFormat dateFormat = null;
    private FastDateFormat dateFormatCreation = null;
    private FastDateFormat obsTimeFormat = null;
    private TimeSeriesContent content = null;
    private LineWriter writer = null;

    /**
     * Scratch buffer reused for formatting one value; only its first eight bytes are used per
     * value.
     */
    private byte[] charBuffer = new byte[30];
    private TimeSeriesHeader header;

    public ShefTimeSeriesSerializer(long timeZero) {
        this.timeZero = timeZero;
    }

    @Override
    public void serialize(TimeSeriesContent content, LineWriter writer, String virtualFileName) throws Exception {
        // The formatters are built inside serialize because their time zone comes from the content
        // being written.
        dateFormat = FastDateFormat.getInstance("yyyyMMdd", content.getDefaultTimeZone(), Locale.US, dateFormat);
        dateFormatCreation = FastDateFormat.getInstance("yyyyMMddHHmm", content.getDefaultTimeZone(), Locale.US, dateFormatCreation);
        obsTimeFormat = FastDateFormat.getInstance("HH", content.getDefaultTimeZone(), Locale.US, obsTimeFormat);
        this.content = content;
        this.writer = writer;

        writeHeader();
        int n = content.getTimeSeriesCount();
        for (int i = 0; i < n; i++) {
            content.setTimeSeriesIndex(i);
            header = content.getTimeSeriesHeader();
            if (!header.getTimeStep().isEquidistantMillis()) {
                log.error("Cannot write nonEquidistant data to SHEF (.E) format for " + header);
                continue;
            }

            writeHeaderLine();
            writeDataLine();
        }
    }

    private void writeHeader() throws IOException {
        writer.writeLine(": Delft-FEWS - exported SHEF file");
        String timeZeroText = dateFormatCreation.format(new Date(timeZero));
        writer.writeLine(": Date/time forecast: " + timeZeroText);
    }

    private void writeHeaderLine() throws Exception {
        // A series with no period gets no header line, only an info log.
        if (content.getTimeSeriesPeriod() == Period.NEVER) {
            log.info("No data found for " + header);
            return;
        }

        // The DC creation stamp uses the wall-clock time of writing, not timeZero.
        long currentTime = System.currentTimeMillis();
        writer.newLine();
        writer.write(".ER ");
        writer.write(header.getLocationId());
        writer.write(' ');
        Date startDate = content.getTimeSeriesPeriod().getStartDate();
        writer.write(dateFormat.format(startDate));
        writer.write(" Z ");
        writer.write("DH" + obsTimeFormat.format(startDate));
        writer.write("/DC");
        writer.write(dateFormatCreation.format(currentTime));
        writer.write('/');
        // The parameter id is padded to seven characters so the field keeps a fixed width.
        writer.write(TextUtils.padRight(header.getParameterId(), 7));
        writer.write('/');
        writeTimeStep();
        writer.newLine();
    }

    private void writeDataLine() throws Exception {
        // linecount numbers the .E lines starting at 1; count is the number of values already on
        // the current line.
        int linecount = 1, count = 0;
        int n = content.getContentTimeCount();
        for (int i = 0; i < n; i++) {
            content.setContentTimeIndex(i);
            // Time indexes with no available time are skipped and write nothing.
            if (!content.isTimeAvailable())
                continue;

            if (count == 0)
                writer.write(TextUtils.padRight(".E" + linecount, 5));

            if (content.isValueMissing()) {
                writer.write(MISSING_VALUE, 0, 8);
            } else {
                // The buffer is blanked first so a short number stays padded with spaces; the
                // eight bytes ending at the position returned by TextUtils.format are then
                // written.
                Arrays.fill(charBuffer, 0, 8, (byte) ' ');
                int endPos = TextUtils.format(charBuffer, 8, content.getValue(), 2, 2);
                writer.write(charBuffer, endPos - 8, 8);
            }
            writer.write('/');
            // A line ends after eight values or at the last index, so ten values give .E1 with
            // eight values and .E2 with two.
            if (++count == 8 || i == n - 1) {
                linecount++;
                writer.newLine();
                count = 0;
            }
        }
    }

    private void writeTimeStep() throws Exception {
        TimeStep timeStep = header.getTimeStep();
        // The step is converted to whole seconds and then to a duration code. For example, 30 s
        // gives DII30, 900 s gives DIN15, 21600 s gives DIH06, 43200 s gives DIH12 and 86400 s
        // gives DID1; the H0 prefix keeps the hour count two digits wide below ten hours.
        long dtime = timeStep.getStepMillis() / 1000;

        writer.write("DI");
        if (dtime < 60) {
            writer.write("I" + dtime);
        } else if (dtime < 3600) {
            writer.write("N" + dtime / 60);
        } else if (dtime < 36000) {
            writer.write("H0" + dtime / 3600);
        } else if (dtime < 86400) {
            writer.write("H" + dtime / 3600);
        } else {
            writer.write("D" + dtime / 86400);
        }
    }
}
