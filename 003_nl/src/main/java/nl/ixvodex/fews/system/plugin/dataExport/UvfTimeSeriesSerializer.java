/*
 * Serializes each time series in the content as a UVF text block: a fixed header with parameter,
 * unit, centuries, location and period, then one line per available, non-missing value. serialize
 * stores the content and writer in fields and moves the content's series index before calling
 * writeHeader and writeData, which both read the current series through those fields.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class UvfTimeSeriesSerializer implements TextSerializer<TimeSeriesContent> {
	private static final byte[] MISSING_VALUE = "       M".getBytes();

	private FastDateFormat dateFormat = null;
	private TimeSeriesContent content = null;
	private LineWriter writer = null;
	private byte[] charBuffer = new byte[30];
    private TimeSeriesHeader header;

    @Override
    public void serialize(TimeSeriesContent content, LineWriter writer, String geoDatum) throws Exception {
		// Dates use two-digit years in the content's default time zone; the century goes in the
		// header instead.
		this.dateFormat = FastDateFormat.getInstance("yyMMddHHmm", content.getDefaultTimeZone(), Locale.US, dateFormat);
		this.content = content;
		this.writer = writer;

		final int timeSeriesCount = content.getTimeSeriesCount();
		for (int i = 0; i < timeSeriesCount; i++) {
			content.setTimeSeriesIndex(i);
            header = content.getTimeSeriesHeader();

            writeHeader();

            writeData();
		}
	}

	private void writeHeader() throws IOException {
		final FastGregorianCalendar fastCalendar = new FastGregorianCalendar(content.getDefaultTimeZone(), Locale.US);
		fastCalendar.setTimeInMillis(content.getTimeSeriesPeriod().getStartTime());
		// Integer division drops the last two digits, e.g. year 2023 gives 20, which is written as
		// '2000'.
		final int startCentury = fastCalendar.get(Calendar.YEAR) / 100;
		fastCalendar.setTimeInMillis(content.getTimeSeriesPeriod().getEndTime());
		final int endCentury = fastCalendar.get(Calendar.YEAR) / 100;

		writer.writeLine("$ Delft-FEWS - exported UVF file");
		writer.writeLine("*Z");
        // Fixed left-aligned columns of 15, 15, 5 and 5 characters; longer values are not cut and
        // push the later columns right.
        writer.writeLine(String.format("%1$-15s%2$-15s%3$-5s%4$-5s",
                header.getParameterId(),
                header.getUnit(),
                String.valueOf(startCentury * 100),
                String.valueOf(endCentury * 100)));

        if (header.getGeometry() != null) {
            // Uses the first point of the geometry, with each coordinate rounded; series without
            // geometry get a line holding only the location id.
            writer.writeLine(String.format("%1$-15s%2$-10s%3$-10s%4$-10s",
                    header.getLocationId(),
                    String.valueOf(MathUtils.round(header.getGeometry().getX(0))),
                    String.valueOf(MathUtils.round(header.getGeometry().getY(0))),
                    String.valueOf(MathUtils.round(header.getGeometry().getZ(0)))));
        } else {
            writer.writeLine(String.format("%1$-15s", header.getLocationId()));
        }

		// Start and end dates follow each other with no separator, ten characters each.
		writer.writeLine(dateFormat.format(content.getTimeSeriesPeriod().getStartDate()) +
						 dateFormat.format(content.getTimeSeriesPeriod().getEndDate()));
	}

	private void writeData() throws IOException {
		final int contentTimeCount = content.getContentTimeCount();
		for (int i = 0; i < contentTimeCount; i++) {
			content.setContentTimeIndex(i);

            // Unavailable times and missing values are skipped, not written as placeholders.
            if (!content.isTimeAvailable() || content.isValueMissing()) continue;

            writer.write(dateFormat.format(content.getTime()));
            int len = TextUtils.format(charBuffer, 0, content.getValue(), 0, 5);
            // Values shorter than ten characters get a single leading space (byte 32) after the
            // date; longer ones follow the date directly.
            if (len < 10) {
                writer.write(32);
            }
            writer.write(charBuffer, 0, len);
            writer.newLine();
		}
	}
}
