/*
 * Writes time series content as SHEF text in one of three layouts, chosen by the FORMAT property:
 * .A writes one line per value, .B groups consecutive series that share a parameter into blocks
 * closed by .END, and .E writes a header per regular series followed by lines of eight values.
 * Each serialize call builds date formatters for the content's default time zone, records one
 * creation time, stores the content and writer in fields, writes two comment lines and then
 * dispatches on the format. The private writers read these shared fields and the header field, so
 * they only work after serialize has set them and the loop has positioned the content on a series
 * and time index. A format other than A, B or E produces only the two comment lines.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.fews.system.data.timeseries.TimeSeriesExportContent;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ShefTimeSeriesSerializer implements TextSerializer<TimeSeriesContent>, PropertiesConsumer {
    private static final Logger log = LogManager.getLogger();

    /**
     * Eight-character placeholder written instead of a missing value, so the value keeps the same
     * width as the other columns.
     */
    private static final String MISSING_VALUE = "       M";
    private static final String shefFormatProperty = "FORMAT";
    private static final String shefSourceProperty = "SOURCE";
    
    // Shef Formats
    private String shefFormat = "E";
    /**
     * Source name written after ".BR " in every .B header; it can be replaced by the SOURCE
     * property, including by null if that property has no value.
     */
    private String shefSource = "FEWS";
    
    /**
     * Forecast time fixed at construction and printed in the file header; data lines use their own
     * times instead.
     */
    private final long timeZero;
    /**
     * The four formatters are rebuilt at the start of each serialize call for that content's time
     * zone, and the previous instance is passed to getInstance each time.
     */
    private FastDateFormat dateFormat = null;
    private FastDateFormat dateFormatCreation = null;
    private FastDateFormat obsTimeFormat = null;
    private FastDateFormat obsDateTimeFormat = null;

    private TimeSeriesContent content = null;
    private LineWriter writer = null;
    private TimeSeriesHeader header = null;
    /**
     * Reset on each serialize call and stamped after /DC on every header or data line, so all
     * lines of one export carry the same creation time.
     */
    private long currentTime = System.currentTimeMillis();

    public ShefTimeSeriesSerializer(final long timeZero) {
        this.timeZero = timeZero;
    }


    /**
     * Keys are compared case-insensitively and, if a key repeats, the last occurrence wins; a null
     * FORMAT value is ignored and keeps the previous format, while a FORMAT value is uppercased so
     * "e" selects .E.
     */
    @Override
    public void setProperties(final Properties properties) {
        for (int i = 0; i < properties.size(); ++i) {
            String key = properties.getKey(i).toUpperCase();
            if (key.equals(shefFormatProperty)) {
                String value = properties.getString(i);
                if (value != null) shefFormat = value.toUpperCase();
            }
            if (key.equals(shefSourceProperty))
                shefSource = properties.getString(i);
        }
    }

    @Override
    public void serialize(TimeSeriesContent content, LineWriter writer, String description) throws Exception {
        // Omitting missing values is rejected only for .E, because .E data lines carry no times
        // and a value's time follows from its position after the start time.
        if (shefFormat.equals("E")) {
            if (content instanceof TimeSeriesExportContent) {
                TimeSeriesExportContent exportContent = (TimeSeriesExportContent) content;
                if (exportContent.getOmitMissingValues()) {
                    throw new Exception("Config.Error: config option omitMissingValues is not supported for Shef time series export.");
                }
            }
        }
        
        dateFormat = FastDateFormat.getInstance("yyyyMMdd", content.getDefaultTimeZone(), Locale.US, dateFormat);
        dateFormatCreation = FastDateFormat.getInstance("yyyyMMddHHmm", content.getDefaultTimeZone(), Locale.US, dateFormatCreation);
        obsTimeFormat = FastDateFormat.getInstance("HHmm", content.getDefaultTimeZone(), Locale.US, obsTimeFormat);
        obsDateTimeFormat = FastDateFormat.getInstance("yyMMddHHmm", content.getDefaultTimeZone(), Locale.US, obsDateTimeFormat);

        // Taken once here so that the /DC stamp is identical across all lines written by this
        // call.
        currentTime = System.currentTimeMillis();
        this.content = content;
        this.writer = writer;

        // write header
        writeFileHeader();

        // write data
        switch (shefFormat) {
        case "A":
            serializeFormatA();
            break;
        case "B":
            serializeFormatB();
            break;
        case "E":
            serializeFormatE();
            break;
        // Unknown formats fall through silently after the file header has already been written.
        default:
            break;
        }
    }

    /**
     * .A writes every time of every series, including missing values, each as a self-contained .AR
     * line with its own date, time and parameter.
     */
    private void serializeFormatA() throws IOException {
        int timeSeriesCount = content.getTimeSeriesCount();
        for (int timeSeriesIndex = 0; timeSeriesIndex < timeSeriesCount; ++timeSeriesIndex) {
            content.setTimeSeriesIndex(timeSeriesIndex);
            header = content.getTimeSeriesHeader();
            int contentTimeCount = content.getContentTimeCount();
            for (int contentTimeIndex = 0; contentTimeIndex < contentTimeCount; ++contentTimeIndex) {
                content.setContentTimeIndex(contentTimeIndex);
               writeDataLineFormatA();
            }
        }
     }

    private void serializeFormatB() throws IOException {
        String parameterId = null;
        int timeSeriesCount = content.getTimeSeriesCount();
        for (int timeSeriesIndex = 0; timeSeriesIndex < timeSeriesCount; ++timeSeriesIndex) {
            content.setTimeSeriesIndex(timeSeriesIndex);
            header = content.getTimeSeriesHeader();
            // A new block starts whenever the parameter differs from the previous series, so
            // parameters P, P, Q, P give three blocks: P with two series, then Q, then P again.
            if (parameterId == null || !parameterId.equals(header.getParameterId())) {
                if (parameterId != null) {
                    writeEnd();
                }
                parameterId = header.getParameterId();
                writeHeaderLineFormatB();
            }
            int contentTimeCount = content.getContentTimeCount();
            for (int contentTimeIndex = 0; contentTimeIndex < contentTimeCount; ++contentTimeIndex) {
               content.setContentTimeIndex(contentTimeIndex);
               // Unlike .A, .B skips times for which the content reports no available time.
               if (content.isTimeAvailable())
                   writeDataLineFormatB();
            }
        }
        // close the last .B block
        if (parameterId != null) {
            writeEnd();
        }
     }

    private void serializeFormatE() throws IOException {
        int timeSeriesCount = content.getTimeSeriesCount();
        for (int timeSeriesIndex = 0; timeSeriesIndex < timeSeriesCount; ++timeSeriesIndex) {
            content.setTimeSeriesIndex(timeSeriesIndex);
            header = content.getTimeSeriesHeader();
            // A series with an irregular time step is logged and ends the loop, so no later series
            // are written in .E either.
            if (!header.getTimeStep().isRegular()) {
                log.error("Cannot write nonEquidistant data to SHEF (.E) format for %s", header);
                break;
            }
            writeHeaderLineFormatE();
            writeLineDataFormatE();
        }
     }

    /**
     * The forecast line uses the day-only pattern, so the time of day of timeZero does not appear.
     */
    private void writeFileHeader() throws IOException {
        writer.writeLine(": Delft-FEWS - exported SHEF file");
        final String s = dateFormat.format(new Date(timeZero));
        writer.writeLine(": Date/time forecast: " + s);
    }

    /**
     * Produces a line shaped like ".AR LOC yyyyMMdd<zone>DHHHmm/DCyyyyMMddHHmm/PARAM value"; the
     * zone code returned by getTimeZoneShefCode already carries its own surrounding spaces.
     */
    private void writeDataLineFormatA() throws IOException {
        final long time = content.getTime();
        writer.write(".AR ");
        writer.write(header.getLocationId() + " ");
        writer.write(dateFormat.format(time));
        writer.write(getTimeZoneShefCode(content.getDefaultTimeZone().getID()));        
        writer.write("DH" + obsTimeFormat.format(time));
        writer.write("/DC");
        writer.write(dateFormatCreation.format(currentTime));
        writer.write("/");
        writer.write(header.getParameterId() + " ");
        // getValue is called with '.' as decimal separator, so the output does not depend on the
        // locale's separator.
        writer.writeLine(content.isValueMissing()?MISSING_VALUE:content.getValue('.'));
    }

    /**
     * The block header takes the start date of the current series, which is the first series of a
     * new block, and the parameter from the current header.
     */
    private void writeHeaderLineFormatB() throws IOException {        
        writer.write(".BR ");
        writer.write(shefSource + " ");
        final Date startDate = content.getTimeSeriesPeriod().getStartDate();
        writer.write(dateFormat.format(startDate));
        writer.write(getTimeZoneShefCode(content.getDefaultTimeZone().getID()));        
        writer.write("DH" + obsTimeFormat.format(startDate));
        writer.write("/DC");
        writer.write(dateFormatCreation.format(currentTime));
        writer.writeLine("/" + header.getParameterId());
    }
    
    private void writeDataLineFormatB() throws IOException {
        // YTSK  DY1206011800/       M
        final long time = content.getTime();
        writer.write(header.getLocationId() + " ");
        // Each .B value carries its own full time in yyMMddHHmm form after "DY", so gaps from
        // skipped times are harmless.
        writer.write("DY" + obsDateTimeFormat.format(time));
        writer.write("/");
        writer.writeLine(content.isValueMissing()?MISSING_VALUE:content.getValue('.'));
    }

    private void writeEnd() throws IOException {
        writer.writeLine(".END");
    }
    
    /**
     * A series whose period is NEVER gets no header line; the data writer is still called for it
     * afterwards.
     */
    private void writeHeaderLineFormatE() throws IOException {
        if (content.getTimeSeriesPeriod() == Period.NEVER) {
            if (log.isInfoEnabled())
                log.info("No data found for %s", header);
            return;
        }
        writer.newLine();
        writer.write(".ER ");
        writer.write(header.getLocationId());
        writer.write(' ');
        final Date startDate = content.getTimeSeriesPeriod().getStartDate();
        writer.write(dateFormat.format(startDate));
        writer.write(getTimeZoneShefCode(content.getDefaultTimeZone().getID()));        
        writer.write("DH" + obsTimeFormat.format(startDate));
        writer.write("/DC");
        writer.write(dateFormatCreation.format(currentTime));
        writer.write('/');
        // The parameter id is right-padded to seven characters before the duration field.
        writer.write(TextUtils.padRight(header.getParameterId(),7));
        writer.write('/');
        writeTimeStep();
        writer.newLine();
    }

    private void writeLineDataFormatE() throws IOException {
        int lineNumber = 1;
        int linePosition = 0;
        // Computes the digit count of the number of .E lines, ceil(count / 8); for example 900
        // values give 907 / 8 = 113 lines and 3 digits.
        final int lengthDigit = TextUtils.getNumberOfDigits((content.getContentTimeCount() + 7) / 8);
        int labelWidth2 = 5;
        // The label is ".E" plus the line number and one space, so it needs the line digit count
        // plus 3; up to two digits the default width 5 covers it, and 113 lines give width 6 for
        // ".E113 ".
        if (lengthDigit > 2) {
            labelWidth2 = lengthDigit + 3;
        }
        // write .E data lines, 8 values per line
        int contentTimeCount = content.getContentTimeCount();
        for (int ct = 0; ct < contentTimeCount; ++ct) {
            content.setContentTimeIndex(ct);
            if (content.isTimeAvailable()) {
                // Start new line
                if (linePosition == 0)
                    writer.write(TextUtils.padRight(".E" + lineNumber, labelWidth2));
                // "M" is written only when the default missing value is NaN; otherwise the missing
                // value is written as whatever getValue returns.
                if (content.isValueMissing() && Float.isNaN(content.getDefaultMissingValue()))
                    writer.write(MISSING_VALUE);
                else
                    writer.write(content.getValue('.'));
                writer.write('/');
                linePosition++;
                // end of line or end of data
                if (linePosition == 8 || ct == contentTimeCount - 1) {
                    lineNumber++;
                    writer.newLine();
                    linePosition = 0;
                }
            }
        }
    }

    /**
     * Converts the largest step to seconds and picks a unit so the number stays small: 30 s gives
     * I30, 900 s gives N15, 3600 s gives H01, 43200 s gives H12 and 86400 s gives D1.
     */
    private void writeTimeStep() throws IOException {
        final long obsInSeconds = header.getTimeStep().getMaximumStepMillis() / 1000;
        writer.write("DI");
        if (obsInSeconds < 60)
            writer.write("I" + obsInSeconds);
        else if (obsInSeconds < 60 * 60)
            writer.write("N" + (obsInSeconds / 60));
        else if (obsInSeconds < 10 * 60 * 60)
            writer.write("H0" + (obsInSeconds / (60 * 60)));
        else if (obsInSeconds < 24 * 60 * 60)
            writer.write("H" + (obsInSeconds / (60 * 60)));
        else
            writer.write("D" + (obsInSeconds / (60 * 60 * 24)));
    }

    /**
     * Maps a Java time zone id to a single-letter code padded with a space on each side; any other
     * id throws an IOException, which ends the whole serialize call after the file header.
     */
    private static String getTimeZoneShefCode(String timeZoneID) throws IOException {
        if (timeZoneID.equals("GMT")) return " Z ";
        if (timeZoneID.equals("CNT")) return " N ";
        if (timeZoneID.equals("CNT")) return " N ";
        if (timeZoneID.equals("PRT")) return " A ";
        if (timeZoneID.equals("EST")) return " E ";
        if (timeZoneID.equals("IET")) return " E ";
        if (timeZoneID.equals("CST")) return " C ";
        if (timeZoneID.equals("MST")) return " M ";
        if (timeZoneID.equals("PST")) return " P ";
        if (timeZoneID.equals("HST")) return " H ";
        if (timeZoneID.equals("AST")) return " L ";
        throw new IOException("SHEF export does not supported time zone Id  " + timeZoneID);
    }

}
