/*
 * Reads fixed-width text records holding date, location, rainfall and temperature columns, and
 * imports one value per record. parse sets the date format's time zone from the content handler
 * and wraps the line reader so that comment lines are skipped. readFile then works through the
 * file record by record. Each record yields a rainfall value, or a temperature value when rainfall
 * is missing, and addValue sends it to the handler under a header built from the location and a
 * fixed parameter id. Records with an unreadable date, or with both values missing, are skipped.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.io.FixedWidthReader;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;

public class TtrrTimeSeriesParser implements TextParser<TimeSeriesContentHandler> {
    private static final Logger log = Logger.getLogger(TtrrTimeSeriesParser.class);

    public static final String readerType = "TTRR";

    // The parameter ids for rainfall and temperature are set to 'rainfall' and 'temperature' by this plugin
    public static final String RAINID = "rainfall";
    public static final String TEMPID = "temperature";

    // The number of characters of each column of the input file
    private int[] columnWidths = new int[]{10, 6, 10, 10};

    // The column number in the input file
    private final int DATECOLUMN = 0;
    private final int LOCATIONCOLUMN = 1;
    private final int RAINCOLUMN = 2;
    private final int TEMPCOLUMN = 3;

    private String commentLinePrefix = "?";

    // Missing value of the imported data
    private float externMissingValue = -999.0f;
    /**
     * Rainfall of exactly this value is imported as 0, and rainfall between -999 and -1 is
     * dropped.
     */
    private float externMissingRainValue = -1.0f;


    // Missing value used internally in Fews
    private float missingValue = Float.NaN;

    /**
     * Reads ten digits: year, month, day and hour. The time zone is set in parse.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH");

    private FixedWidthReader reader = null;

    private TimeSeriesContentHandler contentHandler;

    @Override
    public void parse(LineReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler)
            throws IOException
	{
        this.contentHandler = contentHandler;
        // Must be set before readFile so that dates are read in the handler's default time zone.
        dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());

        this.reader = new FixedWidthReader(reader);
        this.reader.setCommentLinePrefix(commentLinePrefix);

		readFile();
	}

	private void readFile() throws IOException
	{
        String[] items;
        while((items = reader.readLineTrimElements(columnWidths)) != null)
        {
            long time;
            try
            {
                time = dateFormat.parse(items[DATECOLUMN]).getTime();
            }
            catch (ParseException e)
            {
                // Only this record is skipped; reading goes on with the next line.
                log.warn("File contains invalid date at line: " + reader.getLineNumber());
                continue;
            }

            String locationId = items[LOCATIONCOLUMN];

            String parameterId;
            float value;
            float rainValue = parseValue(items[RAINCOLUMN]);
            float tempValue = parseValue(items[TEMPCOLUMN]);

            // Rainfall takes priority, and temperature is used only when rainfall is missing.
            // Empty fields parse to NaN and unreadable fields to negative infinity, and neither
            // compares greater than -999, so both count as missing. For example, rain "-1" with
            // temperature "12.5" gives rainfall 0.
            if(rainValue > this.externMissingValue)
            {
                // Rainfall value is valid
                parameterId = RAINID;

                if(rainValue > this.externMissingRainValue)
                {
                    value = rainValue;
                }
                else if(rainValue == -1.0F)
                {
                    value = 0.0F;
                }
                else
                {
                    // Ignore this record
                    continue;
                }
            }
            else if(tempValue > this.externMissingValue)
            {
                // Temperature value is valid
                parameterId = TEMPID;
                value = tempValue;
            }
            else
            {
                // Ignore this record
                continue;
            }

            if(locationId.length() > 0 && parameterId.length() > 0)
            {
                // Add the acquired value
                this.addValue(locationId, parameterId, time, value);
            }
            else
            {
                log.warn("File contains invalid record at line: " + reader.getLineNumber());
            }
        }
    }

    /**
     * A new header is set for every value, because consecutive records can differ in location and
     * parameter.
     */
    private void addValue(String locationId, String parameterId, long time, float value) throws IOException
    {
        DefaultTimeSeriesHeader timeSeriesHeader =
                new DefaultTimeSeriesHeader();
        timeSeriesHeader.setLocationId(locationId);
        timeSeriesHeader.setParameterId(parameterId);
        contentHandler.setTimeSeriesHeader(timeSeriesHeader);

        this.contentHandler.setTime(time);
        this.contentHandler.setValue(value);

        this.contentHandler.applyCurrentFields();
    }

    /**
     * Returns NaN for null or empty text and negative infinity for text that is not a number, so
     * readFile treats both as missing.
     */
    private float parseValue(String valueText)
    {
        float value = missingValue;
        if(valueText != null && valueText.length() > 0)
        {
            try
            {
                value = TextUtils.parseFloat(valueText);
            }
            catch (NumberFormatException e)
            {
                value = Float.NEGATIVE_INFINITY;
            }
        }

        return value;
    }
}
