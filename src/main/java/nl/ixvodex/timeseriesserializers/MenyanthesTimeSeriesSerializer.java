/*
 * Writes time series as a comma-separated text export in three blocks: a header of labelled lines,
 * one row describing each series, and then one row per available value of every series. serialize
 * stores the content and writer in fields that the private writers read, so it must run before
 * them, and it moves the content's series and time cursors as it goes. Each row block begins with
 * a fixed line of column titles. The export timestamp and user name are taken when the object is
 * created and can be replaced through the setters, so the same output can be reproduced.
 */
package nl.ixvodex.timeseriesserializers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class MenyanthesTimeSeriesSerializer implements TextSerializer<TimeSeriesContent> {

    private LineWriter  writer          = null;
    private TimeSeriesContent content           = null;
    /**
     * Passed to getValue, so values are written with a dot as the decimal mark.
     */
    private char               decimalSeparator = '.';

    /**
     * Given to writeLine together with every field array, as the separator for that row.
     */
    private char        lineSeparator = ',';

    /**
     * Milliseconds captured when the object is created; the header timestamp uses this value
     * rather than the clock at write time.
     */
    private long        now         = System.currentTimeMillis();
    private String      userName    = System.getProperty("user.name");

    private static final String   DATE_FORMAT_NOW = "yyyy/MM/dd";

    private static final String[] REEKS_LINE            = {  "LOCATIE",
                                                             "FILTERNUMMER",
                                                             "EXTERNE AANDUIDING",
                                                             "X COORDINAAT",
                                                             "Y COORDINAAT",
                                                             "MAAIVELD NAP",
                                                             "GESCHAT",
                                                             "MEETPUNT NAP",
                                                             "BOVENKANT FILTER",
                                                             "ONDERKANT FILTER",
                                                             "START DATUM",
                                                             "EINDE DATUM" };
    private static final String[] EVENTS_LINE           = {  "LOCATIE",
                                                             "FILTERNUMMER",
                                                             "PEIL DATUM TIJD",
                                                             "STAND (NAP)",
                                                             "BIJZONDERHEID" };


    // public methods

    @Override
    public void serialize(TimeSeriesContent content, LineWriter writer, String virtualFileName) throws Exception {
        this.content = content;
        this.writer = writer;
        // Missing values are reset to the content's default, and unreliable values are written as
        // that missing value instead of the measured number.
        content.setMissingValue(content.getDefaultMissingValue());
        content.setUnreliablesAsMissings(true);
        writeHeader();
        writeReeksen();
        writeEvents();
    }

    /**
     * The PERIODE line joins the start and end dates of the whole content as yyyy/MM/dd in GMT
     * with a dash between them; the DATUM line formats the stored now value including the time of
     * day.
     */
    private void writeHeader()  throws IOException {
        SimpleDateFormat sdf  = new SimpleDateFormat("yyyy/MM/dd");
        sdf.setTimeZone(DateUtils.GMT);
        writer.writeLine("TITEL: FEWS Menyanthes Export");
        writer.writeLine("GEBRUIKERSNAAM: " + userName);
        writer.writeLine("PERIODE: " + sdf.format(content.getContentPeriod().getStartDate()) + "-" + sdf.format(content.getContentPeriod().getEndDate()) );
        writer.writeLine("DATUM:" + now("yyyy/MM/dd HH:mm:ss"));
        writer.writeLine("REFERENTIE: NAP");
        writer.newLine();
     }

    /**
     * Formats the stored now timestamp, not the current time, with the given pattern in GMT.
     */
    public String now( String dateFormat ) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        sdf.setTimeZone(DateUtils.GMT);
        return sdf.format(new Date(now));
    }

    private void writeReeksen() throws IOException {
        writer.writeLine(REEKS_LINE, lineSeparator);
        SimpleDateFormat sdf  = new SimpleDateFormat("yyyy/MM/dd");
        sdf.setTimeZone(DateUtils.GMT);
        final String[] line = new String[12];
        int n = content.getTimeSeriesCount();
        for (int i = 0; i < n; i++) {
            content.setTimeSeriesIndex(i);
            TimeSeriesHeader header = content.getTimeSeriesHeader();
            line[0] = header.getLocationId();
            // When a series has more than one qualifier, the first qualifier id fills the filter
            // column; with zero or one qualifier the column is written as "1".
            line[1] = header.getQualifierCount() > 1 ? header.getQualifierId(0) : "1";
            line[2] = "n/a";
            Geometry geometry = header.getGeometry();
            // A series without geometry gets 0 for X, Y and Z; otherwise the coordinates of its
            // first point are written.
            line[3] = geometry == null ? "0" : Double.toString(geometry.getX(0));
            line[4] = geometry == null ? "0" : Double.toString(geometry.getY(0));
            line[5] = geometry == null ? "0" : Double.toString(geometry.getZ(0));
            // Columns 6 to 9 have no source in the content and stay empty.
            line[ 6] = "";
            line[ 7] = "";
            line[ 8] = "";
            line[ 9] = "";
            // Every row repeats the period of the whole content, not the period of the individual
            // series.
            line[10] = sdf.format(content.getContentPeriod().getStartDate());
            line[11] = sdf.format(content.getContentPeriod().getEndDate());
            writer.writeLine(line, lineSeparator);
       }
       writer.newLine();
    }

    private void writeEvents() throws IOException {
        writer.writeLine(EVENTS_LINE, lineSeparator);
        final String[] line = new String[5];
        final int n         = content.getTimeSeriesCount();
        for( int i = 0; i < n; i++) {
            content.setTimeSeriesIndex(i);
            TimeSeriesHeader header  = content.getTimeSeriesHeader();
            // The inner loop visits each content time of the current series; times that are not
            // available produce no row, so a series without any available time leaves no trace in
            // this block.
            final int        m = content.getContentTimeCount();
            for (int j = 0; j < m; j++) {
                content.setContentTimeIndex(j);
                if( content.isTimeAvailable() ) {
                    line[0] = header.getLocationId();
                    line[1] = header.getQualifierCount() > 1 ? header.getQualifierId(0) : "1";
                    // Event times use the content's default time zone, unlike the header and
                    // series dates, which are in GMT.
                    line[2] = content.getTime(content.getDefaultTimeZone(), "yyyy/MM/dd HH:mm:ss");
                    line[3] = content.getValue(decimalSeparator);
                    line[4] = content.getStringFlag();
                    writer.writeLine(line, lineSeparator);
                }
            }
        }
    }

    // setters

    public void setNow (long          now     ) { this.now      = now;      }
    public void setUserName(String userName  ) { this.userName = userName; }

}
