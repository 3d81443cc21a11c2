/*
 * Serializes time series content as semicolon-separated text. The fixed header block ends in
 * "#EOH=" and declares the file's nine columns. After it comes one row for each available time of
 * each series. TimeSeriesContent works like a cursor: setTimeSeriesIndex and setContentTimeIndex
 * pick the series and time, and the later getters read from that selection, so the set calls must
 * come first.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.IOException;

import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class DinoTufTimeSeriesSerializer implements TextSerializer<TimeSeriesContent> {
    /**
     * The same character is announced in the header and used to join row cells, so the two always
     * match.
     */
    private static final char COLUMN_SEPARATOR = ';';

    private static final String[] HEADER_LINES = new String[] {
        "#TNO_NITGEXCHANGE_FILE=",
        "#VERSION= 1, 1, 0",
        "#FILE_SOURCE=",
        "#FILE_DATE=",
        "#DATA_SET_NAME_IN= DINO",
        "#DATA_SET_NAME_OUT=",
        "#REMARK=",
        "#OBJECT_MEASUREMENT_TYPE= GWL",
        "#COLUMN= 9",
        "#COLUMN_INFO= 1, OBJECT_ID",
        "#COLUMN_INFO= 2, OBJECT_SUB_ID",
        "#COLUMN_INFO= 3, DATE, YYYY/MM/DD",
        "#COLUMN_INFO= 4, TIME, HH24:MI:SS",
        "#COLUMN_INFO= 5, VALUE, CM, MP",
        "#COLUMN_INFO= 6, REM",
        "#COLUMN_INFO= 7, QLT",
        "#COLUMN_INFO= 8, REL",
        "#COLUMN_INFO= 9, NOTE",
        "#COLUMN_SEPERATOR=" + COLUMN_SEPARATOR,
        "#DATA_INSERT_METHOD=",
        "#DATA_UPDATE_METHOD=",
        "#EOH=",
    };

    @Override
    public void serialize(final TimeSeriesContent timeSeriesContent, final LineWriter writer, final String virtualFileName) throws IOException {
        for (final String line : HEADER_LINES)
                writer.writeLine(line);

        // One array is reused for every row; all nine slots are reassigned each time, so no value
        // carries over from an earlier row.
        final String[] line = new String[9];
        for (int i = 0, n = timeSeriesContent.getTimeSeriesCount(); i < n; i++) {
            timeSeriesContent.setTimeSeriesIndex(i);
            final TimeSeriesHeader timeSeriesHeader = timeSeriesContent.getTimeSeriesHeader();

            for (int j = 0, m = timeSeriesContent.getContentTimeCount(); j < m; j++) {
                timeSeriesContent.setContentTimeIndex(j);
                // Times without an available value produce no row at all.
                if (timeSeriesContent.isTimeAvailable()) {
                    // The check runs per row, so a bad id throws only after the header and any
                    // earlier rows are written.
                    if (timeSeriesHeader.getLocationId().indexOf(COLUMN_SEPARATOR) >= 0)
                            throw new IllegalArgumentException("Location id (" + timeSeriesHeader.getLocationId() + ") must not contain the column separator (" + COLUMN_SEPARATOR + ")!");

                    line[0] = timeSeriesHeader.getLocationId();
                    // Only the first qualifier is exported, or an empty cell when there is none.
                    line[1] = timeSeriesHeader.getQualifierCount() == 0 ? "" : timeSeriesHeader.getQualifierId(0);
                    // Date and time go to separate columns in the content's default zone, matching
                    // the formats declared for columns 3 and 4.
                    line[2] = timeSeriesContent.getTime(timeSeriesContent.getDefaultTimeZone(), "yyyy/MM/dd");
                    line[3] = timeSeriesContent.getTime(timeSeriesContent.getDefaultTimeZone(), "HH:mm:ss");
                    // Values are rounded to an integer; a missing value leaves the cell empty.
                    line[4] = timeSeriesContent.isValueMissing() ? "" : Integer.toString(MathUtils.round(timeSeriesContent.getValue()));
                    // The remark, quality, reliability and note columns are always empty.
                    line[5] = "";
                    line[6] = "";
                    line[7] = "";
                    line[8] = "";

                    writer.writeLine(line, COLUMN_SEPARATOR);
                }
            }
        }
    }

}
