/*
 * Reads a pipe-separated point file and assembles it into one grid per valid time. A header line
 * names the columns, and it must be followed by a "MODEL RUNTIME:" line with the forecast time.
 * Each data line then gives one cell value for one valid time and one parameter. Values collect in
 * NaN-filled buffers, one per valid time, sized from the overruling geometry that the handler
 * supplies. Once all lines are read, each buffer is row-reversed and applied. The first data
 * line's parameter sets and sends the time series header, and every later line must repeat the
 * same parameter.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Cosmo7corTimeSeriesParser implements TextParser<TimeSeriesContentHandler>
{
    private static final Logger log = LogManager.getLogger();

    private static final String DATA_PROCESSING_FIELD_NAME = "DATA PROCESSING";

    /**
     * Known data-processing codes. The enum names are matched exactly, case-sensitive.
     */
    private enum DataProcessingType
    {
        dmo,
        met
    }

    private static final String VALID_TIME_FIELD_NAME = "VALID_TIME";
    private static final String PARAM_FIELD_NAME = "PARAM";
    private static final String VALUE_FIELD_NAME = "VALUE";
    private static final String POINT_INDEX_FIELD_NAME = "POINT INDEX";
    private static final String MODEL_RUNTIME_QUALIFIER = "MODEL RUNTIME:";
    /**
     * A value field equal to this text leaves the cell NaN.
     */
    private static final String MISSING_VALUE = "nil";
    private static final String FORECAST_DATE_FORMAT_PATTERN = "yyyyMMddHH";
    private static final String CELL_DATE_FORMAT_PATTERN = "yyMMddHH";

    private LineReader reader;
    private TimeSeriesContentHandler contentHandler;
    /**
     * Both formats start in the JVM default zone and locale. parse later switches them to the
     * handler's default zone and makes them strict.
     */
    private FastDateFormat cellDateFormat = FastDateFormat.getInstance(CELL_DATE_FORMAT_PATTERN, TimeZone.getDefault(), Locale.getDefault(), null);
    private FastDateFormat forecastDateFormat = FastDateFormat.getInstance(FORECAST_DATE_FORMAT_PATTERN, TimeZone.getDefault(), Locale.getDefault(), null);
    private DefaultTimeSeriesHeader tsHeader;
    /**
     * Column positions found by parseHeader. They keep their value from a previous file if a name
     * is absent.
     */
    private int validTimeIndex;
    private int paramIndex;
    private int valueIndex;
    private int cellNumberIndex;
    private int dataProcessingIndex;
    private String parameterId;
    /**
     * One value buffer per valid time. It is filled while reading lines and cleared after every
     * parse, even after an exception.
     */
    private HashMap<Date, float[]> gridBufferMap = new HashMap<Date, float[]>();
    private static final String EXTERNAL_LOCATION_ID = "COSMO7_COR";

    @Override
    public void parse(LineReader reader, String parameters, TimeSeriesContentHandler contentHandler) throws Exception
    {
        this.reader = reader;
        // Lines starting with '#' are skipped by the reader.
        this.reader.setCommentLinePrefix('#');
        this.contentHandler = contentHandler;
        cellDateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
        cellDateFormat.setLenient(false);
        forecastDateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
        forecastDateFormat.setLenient(false);
        try
        {
            read();
        }
        finally
        {
            gridBufferMap.clear();
        }
    }

    private void read() throws Exception
    {
        // A bad or incomplete header is only logged. parse then returns normally and nothing is
        // imported.
        if (!parseHeader())
        {
            return;
        }
        parseData();
    }

    private void parseData() throws Exception
    {
        int maxIndex = 0;
        String dataProcessingOfField;
        String validTimeOfField;
        Date validTime = null;
        String paramValueOfField;
        String cellNumberOfField;
        int cellNumber;
        String valueOfField;
        float fValue = Float.NaN;
        while (true)
        {
            String[] parsedStrings = reader.readLine('|');
            // A null or empty field array ends the data loop.
            if (parsedStrings == null || parsedStrings.length == 0)
            {
                break;
            }

            if (parsedStrings.length == 0)
            {
                continue;
            }

            TextUtils.trimElements(parsedStrings);

            try
            {
                // A line shorter than the highest column index fails on one of these lookups. The
                // IndexOutOfBoundsException handler below logs it and skips the line.
                dataProcessingOfField = parsedStrings[dataProcessingIndex];
                // An empty data-processing field or an unknown code is only logged. The line is
                // still imported.
                if (dataProcessingOfField == null || dataProcessingOfField.length() == 0)
                {
                    log.warn("Missing data processing field");
                }

                DataProcessingType dataProcessingType = null;
                try
                {
                    dataProcessingType = DataProcessingType.valueOf(parsedStrings[dataProcessingIndex]);
                }
                catch (IllegalArgumentException e)
                {
                    log.warn("Unknown data processing type: " + dataProcessingOfField + ". Expected one of: " + TextUtils.join(DataProcessingType.values(), ','));
                }

                // Runs before the time and cell checks, so the first data line sets the header
                // even if its later fields then fail.
                processParameterId(parsedStrings[paramIndex]);

                validTimeOfField = parsedStrings[validTimeIndex];
                if (validTimeOfField == null || validTimeOfField.length() == 0)
                {
                    throw new IOException("Missing valid time field");
                }

                try
                {
                    // Strict two-digit-year format. A value that does not fit aborts the whole
                    // parse, and so do a missing time field or cell number.
                    validTime = cellDateFormat.parse(validTimeOfField);
                }
                catch (ParseException e)
                {
                    throw new IOException("Cannot parse COSMO7_corrected time series data: " +
                        "A date field has an unexpected format:" + validTimeOfField +
                        "(expected format: " + CELL_DATE_FORMAT_PATTERN + ").");
                }

                cellNumberOfField = parsedStrings[cellNumberIndex];
                if (cellNumberOfField == null || cellNumberOfField.length() == 0)
                {
                    throw new IOException("Missing valid cell number");
                }

                try
                {
                    cellNumber = Integer.parseInt(cellNumberOfField);
                }
                catch (NumberFormatException e)
                {
                    throw new IOException("Cannot parse integer cell number: " + cellNumberOfField);
                }

                // Reset for each line so that a missing or unparsable value stores NaN and not the
                // previous line's value.
                fValue = Float.NaN;
                valueOfField = parsedStrings[valueIndex];
                if (valueOfField == null || valueOfField.length() == 0)
                {
                    log.warn("Missing valid value field");
                }
                else
                {
                    try
                    {
                        if (!MISSING_VALUE.equals(valueOfField))
                        {
                            fValue = TextUtils.parseFloat(valueOfField);
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        log.warn("Cannot parse floating point data value: " + valueOfField);
                    }
                }
            }
            catch (IndexOutOfBoundsException e)
            {
                log.warn("Skipping line (nr. " + reader.getLineNumber() + ") with incorrect number of fields: " +
                    TextUtils.join(parsedStrings, ','));
                continue;
            }

            // Cell numbers in the file start at 1. Example: cell 1 goes to index 0, and with a
            // 100-cell geometry cell 100 goes to index 99 while cell 101 throws. Cell 0 or a
            // negative number is logged and skipped.
            int index = cellNumber - 1;
            if (index < 0)
            {
                log.warn("Skipping line (nr. " + reader.getLineNumber() + ") with invalid cell number: " + cellNumber);
                continue;
            }
            float[] gridBuffer = getGridBuffer(validTime);
            if (index + 1 > gridBuffer.length)
            {
                throw new Exception("Number of grid cells in the file is more than defined in the grid definition ("
                    + gridBuffer.length + ")");
            }
            // If the same time and cell come twice, the later line overwrites the earlier value.
            gridBuffer[index] = fValue;
        }

        // Sending waits until every line is read because a grid's cells can be spread over the
        // whole file. HashMap iteration gives the times in no fixed order.
        for (Date date : gridBufferMap.keySet())
        {
            final Geometry gridGeometry = getGridGeometry();
            final float[] gridValues = gridBufferMap.get(date);
            // Reverses the buffer's rows in place before it is applied.
            GridUtils.reverseOrderRows(gridValues, gridGeometry);
            contentHandler.setTime(date.getTime());
            contentHandler.setGeometry(gridGeometry);
            contentHandler.setCoverageValues(gridValues);
            contentHandler.applyCurrentFields();
        }
    }

    /**
     * Returns the buffer for a valid time, creating an all-NaN buffer the size of the overruling
     * geometry on first use. Cells never mentioned in the file stay NaN.
     */
    private float[] getGridBuffer(final Date date)
    {
        if (gridBufferMap.containsKey(date))
            return gridBufferMap.get(date);

        float[] values = new float[getGridGeometry().size()];
        Arrays.fill(values, Float.NaN);
        gridBufferMap.put(date, values);
        return values;

    }

    private Geometry getGridGeometry()
    {
        // The grid comes from the handler's configuration, not from the file. Without it the
        // import fails.
        final Geometry overrulingGeometry = contentHandler.getOverrulingGeometry();
        if (overrulingGeometry == null)
            throw new IllegalArgumentException("ContentHandler.getDefaultGeometry == null. Configuration must specify grid for location with external id:" + EXTERNAL_LOCATION_ID);
        return overrulingGeometry;
    }

    private boolean parseHeader()
        throws IOException
    {
        // A fresh header and a cleared parameter id for each file, so the first data line will set
        // and send the header again.
        tsHeader = new DefaultTimeSeriesHeader();
        tsHeader.setLocationId(EXTERNAL_LOCATION_ID);
        parameterId = null;
        String[] headerFields = reader.readLine('|');
        if (headerFields == null)
        {
            log.error("Missing file header.");
            return false;
        }
        TextUtils.trimElements(headerFields);
        boolean foundValidTime = false;
        boolean foundParam = false;
        boolean foundValue = false;
        boolean foundCellNumber = false;
        boolean foundDataProcessing = false;

        for (int i = 0; i < headerFields.length; i++)
        {
            String headerField = headerFields[i];
            // Names are compared ignoring case. If a name appears twice, the later column wins.
            if (headerField.equalsIgnoreCase(VALID_TIME_FIELD_NAME))
            {
                validTimeIndex = i;
                foundValidTime = true;
            }
            else if (headerField.equalsIgnoreCase(PARAM_FIELD_NAME))
            {
                paramIndex = i;
                foundParam = true;
            }
            else if (headerField.equalsIgnoreCase(VALUE_FIELD_NAME))
            {
                valueIndex = i;
                foundValue = true;
            }
            else if (headerField.equalsIgnoreCase(POINT_INDEX_FIELD_NAME))
            {
                cellNumberIndex = i;
                foundCellNumber = true;
            }
            else if (headerField.equalsIgnoreCase(DATA_PROCESSING_FIELD_NAME))
            {
                dataProcessingIndex = i;
                foundDataProcessing = true;
            }
        }

        // The data-processing column is not required here. Valid time, parameter, value and point
        // index must all be present.
        if (!(foundValidTime && foundParam && foundValue && foundCellNumber))
        {
            log.error("Missing required parameter(s) in the file header: " +
                (!foundDataProcessing ? DATA_PROCESSING_FIELD_NAME : "") + " " +
                (!foundValidTime ? VALID_TIME_FIELD_NAME : "") + " " +
                (!foundParam ? PARAM_FIELD_NAME : "") + " " +
                (!foundCellNumber ? POINT_INDEX_FIELD_NAME : "") + " " +
                (!foundValue ? VALUE_FIELD_NAME : ""));
            return false;
        }

        // The line right after the header must carry the forecast time in yyyyMMddHH. It is stored
        // on the header before the header is sent.
        final String modelRuntimeLine = reader.readLine();
        if (modelRuntimeLine != null && TextUtils.startsWithIgnoreCase(modelRuntimeLine, MODEL_RUNTIME_QUALIFIER))
        {
            final String forecastText = modelRuntimeLine.substring(MODEL_RUNTIME_QUALIFIER.length()).trim();
            try
            {
                Date date = forecastDateFormat.parse(forecastText);
                tsHeader.setForecastTime(date.getTime());
            }
            catch (ParseException e)
            {
                log.error("Cannot parse the forecast time from the file header: %s %s", modelRuntimeLine, e);
                return false;
            }
        }
        else
        {
            log.error("Missing required external forecast time in the file header.");
            return false;
        }

        return true;
    }

    /**
     * Sends the header on the first call only. After that, any different non-empty id, or an empty
     * one, stops the parse.
     */
    private void processParameterId(String parameterId)
        throws Exception
    {
        if (parameterId == null || parameterId.length() == 0)
        {
            throw new Exception("Missing parameterId");
        }
        if (this.parameterId == null)
        {
            this.parameterId = parameterId;
            tsHeader.setParameterId(this.parameterId);
            contentHandler.setNewTimeSeriesHeader(tsHeader);
        }
        else if (!this.parameterId.equals(parameterId))
        {
            throw new Exception("ParameterId is inconsistent with previously read parameter id (expected: " + this.parameterId
                + " actual: " + parameterId);
        }
    }
}
