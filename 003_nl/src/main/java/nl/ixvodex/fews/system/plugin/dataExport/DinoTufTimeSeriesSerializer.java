/*
 * Writes time series as a semicolon-separated exchange file: a fixed header block, then one data
 * line per time step that has a time. The FILTERS_COLUMN property (default true) selects either a
 * nine-column GWL layout with an OBJECT_SUB_ID column or an eight-column SWL layout without it.
 * serialize pairs the chosen header, a column array of matching length and the matching filler
 * method. exportColumns reuses that one array for every line, so each filler must overwrite every
 * slot.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.IOException;

import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class DinoTufTimeSeriesSerializer implements TextSerializer<TimeSeriesContent>, PropertiesConsumer
{
    /**
     * Starts as Properties.NONE so that properties is never null when serialize reads it, even if
     * setProperties was never called.
     */
    private Properties properties = Properties.NONE;
    /**
     * Used both to join the columns and to reject location ids, and must agree with the
     * #COLUMN_SEPERATOR=; header line.
     */
    private static final char COLUMN_SEPARATOR = ';';

    /**
     * The #COLUMN count and the COLUMN_INFO order must match fillColumnsWithFilter, where
     * COLUMN_INFO n is written from array index n-1.
     */
    private static final String[] HEADER_LINES_INCLUDE_FILTERS_COLUMN =
            {
                    "#TNO_NITG_EXCHANGE_FILE=",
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
                    "#COLUMN_SEPERATOR=;",
                    "#DATA_INSERT_METHOD=",
                    "#DATA_UPDATE_METHOD=",
                    "#EOH="
            };

    /**
     * Same rule as the nine-column header, but matched to fillColumnsWithoutFilter, which has no
     * OBJECT_SUB_ID column.
     */
    private static final String[] HEADER_LINES_EXCLUDE_FILTERS_COLUMN =
            {
                    "#TNO_NITG_EXCHANGE_FILE=",
                    "#VERSION= 1, 1, 0",
                    "#FILE_SOURCE=",
                    "#FILE_DATE=",
                    "#DATA_SET_NAME_IN= DINO",
                    "#DATA_SET_NAME_OUT=",
                    "#REMARK=",
                    "#OBJECT_MEASUREMENT_TYPE= SWL",
                    "#COLUMN= 8",
                    "#COLUMN_INFO= 1, OBJECT_ID",
                    "#COLUMN_INFO= 2, DATE, YYYY/MM/DD",
                    "#COLUMN_INFO= 3, TIME, HH24:MI:SS",
                    "#COLUMN_INFO= 4, VALUE, CM, MP",
                    "#COLUMN_INFO= 5, REM",
                    "#COLUMN_INFO= 6, QLT",
                    "#COLUMN_INFO= 7, REL",
                    "#COLUMN_INFO= 8, NOTE",
                    "#COLUMN_SEPERATOR=;",
                    "#DATA_INSERT_METHOD=",
                    "#DATA_UPDATE_METHOD=",
                    "#EOH="
            };

    public void serialize(final TimeSeriesContent content, final LineWriter lineWriter, final String description) throws IOException
    {
        // When the property is absent, the nine-column layout is used.
        final boolean filtersColumn = properties.getBool("FILTERS_COLUMN", true);

        if (filtersColumn)
        {
            // The array length must equal the header's #COLUMN value, or the filler writes past
            // the end or leaves stale slots.
            exportColumns(content, lineWriter, HEADER_LINES_INCLUDE_FILTERS_COLUMN, new String[9], this::fillColumnsWithFilter);
        }
        else
        {
            exportColumns(content, lineWriter, HEADER_LINES_EXCLUDE_FILTERS_COLUMN, new String[8], this::fillColumnsWithoutFilter);
        }
    }

    /**
     * The header is always written, even when there are no time series or no time steps.
     */
    private void exportColumns(final TimeSeriesContent content, final LineWriter lineWriter, final String[] headerLines, final String[] dataLineColumns, final ColumnsFiller columnsFiller) throws IOException {
        // Write header
        for (final String headerLine : headerLines)
        {
            lineWriter.writeLine(headerLine);
        }
        // Write time series
        for (int timeSeriesIndex = 0, timeSeriesCount = content.getTimeSeriesCount(); timeSeriesIndex < timeSeriesCount; timeSeriesIndex++)
        {
            // Moves the shared cursor on content, and getTimeSeriesHeader and the fillers read the
            // selected series through it.
            content.setTimeSeriesIndex(timeSeriesIndex);
            final TimeSeriesHeader timeSeriesHeader = content.getTimeSeriesHeader();
            for (int timeIndex = 0, contentTimeCount = content.getContentTimeCount(); timeIndex < contentTimeCount; timeIndex++)
            {
                content.setContentTimeIndex(timeIndex);
                // Steps without a time are skipped. Steps with a missing value still produce a
                // line, with an empty VALUE column.
                if (content.isTimeAvailable())
                {
                    // This is checked for each written line. A location id containing ';'
                    // therefore fails only at its first available step, after the header and
                    // earlier lines have already been written.
                    if (timeSeriesHeader.getLocationId().indexOf(COLUMN_SEPARATOR) >= 0)
                    {
                        throw new IllegalArgumentException("Location id (" + timeSeriesHeader.getLocationId() + ") must not contain the column separator (" + COLUMN_SEPARATOR + ")!");
                    }

                    columnsFiller.fillColumns(content, dataLineColumns, timeSeriesHeader);
                    lineWriter.writeLine(dataLineColumns, COLUMN_SEPARATOR);
                }
            }
        }
    }

    private void fillColumnsWithFilter(final TimeSeriesContent content, final String[] columns, final TimeSeriesHeader timeSeriesHeader) {
        columns[0] = timeSeriesHeader.getLocationId();
        // Only the first qualifier is exported. The column is empty when the series has no
        // qualifiers.
        columns[1] = timeSeriesHeader.getQualifierCount() == 0 ? "" : timeSeriesHeader.getQualifierId(0);
        // The date and the time come from the content's default time zone and are split into two
        // columns to match the YYYY/MM/DD and HH24:MI:SS header formats.
        columns[2] = content.getTime(content.getDefaultTimeZone(), "yyyy/MM/dd");
        columns[3] = content.getTime(content.getDefaultTimeZone(), "HH:mm:ss");
        // The value is written as a whole number produced by MathUtils.round, so any decimals are
        // dropped.
        columns[4] = content.isValueMissing() ? "" : Integer.toString(MathUtils.round(content.getValue()));
        columns[5] = ""; // REM is not used
        columns[6] = ""; // QLT is not used
        columns[7] = ""; // REL is not used
        columns[8] = ""; // NOTE is not used
    }

    private void fillColumnsWithoutFilter(final TimeSeriesContent content, final String[] columns, final TimeSeriesHeader timeSeriesHeader) {
        columns[0] = timeSeriesHeader.getLocationId();
        columns[1] = content.getTime(content.getDefaultTimeZone(), "yyyy/MM/dd");
        columns[2] = content.getTime(content.getDefaultTimeZone(), "HH:mm:ss");
        columns[3] = content.isValueMissing() ? "" : Integer.toString(MathUtils.round(content.getValue()));
        columns[4] = ""; // REM is not used
        columns[5] = ""; // QLT is not used
        columns[6] = ""; // REL is not used
        columns[7] = ""; // NOTE is not used
    }

    public void setProperties(final Properties properties)
    {
        this.properties = properties;
    }

    /**
     * Lets exportColumns stay independent of the layout. It is implemented by the two filler
     * method references.
     */
    interface ColumnsFiller{
        void fillColumns(TimeSeriesContent content, String[] columns, TimeSeriesHeader timeSeriesHeader);
    }
}
