/*
 * Writes each time series of a TimeSeriesContent as a UVF block. Each block has fixed header lines
 * naming the parameter, unit and location, then a line with the period start and end, then one
 * line per available time with its value. The content works as a cursor: the series index must be
 * set before its header is read, and the time index before each time and value are read.
 * writeHeader and writeData read the content, writer, format and header fields that serialize sets
 * first.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.IOException;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * Writes time series content in the UVF format.
 */
public class UvfTimeSeriesSerializer implements TextSerializer<TimeSeriesContent> {

    private static final byte[] MISSING_VALUE = "       M".getBytes();

    private FastDateFormat dateFormat = null;
    private TimeSeriesContent content = null;
    private LineWriter writer = null;
    /**
     * Reused scratch buffer that each value is formatted into before it is written.
     */
    private byte[] charBuffer = new byte[30];
    private TimeSeriesHeader header;

    public void serialize(TimeSeriesContent content, LineWriter writer, String virtualFileName) throws Exception {

        // Date format and timezone
        this.dateFormat = FastDateFormat.getInstance("yyMMddHHmm", content.getDefaultTimeZone(), Locale.US, this.dateFormat);

        this.content = content;
        this.writer = writer;

        // Write series
        final int n = content.getTimeSeriesCount();
        for (int i = 0; i < n; i++) {
            this.content.setTimeSeriesIndex(i);
            this.header = this.content.getTimeSeriesHeader();
            writeHeader();
            writeData();
        }

    }


    private void writeHeader() throws IOException {

        this.writer.writeLine("$ Delft-FEWS - exported UVF file");
        this.writer.writeLine("*Z");
        // Parameter id and unit, each left-justified in a 15-character field.
        this.writer.writeLine(String.format("%1$-15s%2$-15s", this.header.getParameterId(), this.header.getUnit()));

        if (this.header.getGeometry() != null) {
            // location has coordinate in 2D and Z so write this coordinate
            this.writer.writeLine(String.format("%1$-15s%2$10.2f%3$10.2f%4$10.2f", this.header.getLocationId(),this.header.getGeometry().getX(0), this.header.getGeometry().getY(0), this.header.getGeometry().getZ(0)));
        } else {
            // no geometry: write only the location id
            this.writer.writeLine(String.format("%1$-15s", this.header.getLocationId()));
        }

        // yyMMddHHmm gives 10 characters per date, so this line is 20 characters: the period start
        // followed directly by its end.
        this.writer.writeLine(this.dateFormat.format(content.getTimeSeriesPeriod().getStartDate()) + dateFormat.format(content.getTimeSeriesPeriod().getEndDate()));

    }

    private void writeData() throws IOException
    {
        // Missing values and unavailable times are skipped
        final int n = this.content.getContentTimeCount();
        for (int i = 0; i < n; i++)
        {
            this.content.setContentTimeIndex(i);
            if (!this.content.isTimeAvailable() || this.content.isValueMissing())
            {
                continue;
            }
            this.writer.write(this.dateFormat.format(this.content.getTime()));
            final int endPos = TextUtils.format(this.charBuffer, 0, this.content.getValue(), 0, 5);
            // A value of fewer than 10 characters gets one leading space; a longer one starts
            // right after the 10-character time.
            if (endPos < 10) this.writer.write(' ');
            this.writer.write(this.charBuffer, 0, endPos);
            this.writer.newLine();
        }
    }

}
