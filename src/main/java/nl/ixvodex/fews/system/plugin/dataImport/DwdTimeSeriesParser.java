package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import nl.ixvodex.io.FixedWidthReader;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesTextParser;

/**
 * DWD time series parser:
 *
 * Format of LM/GME data, file extension usually *.brz:
 *
 * Each block starts with a header line: date (yyMMddHHmm, 10 chars), parameter id (4 chars),
 * hours since start (4 chars) and optionally the number of compressed pairs (rest of the line).
 * ==========Comprime modes=======
 * 1. Not compressed: values of 5 chars (UInt5) per cell, empty values are read as 0.
 * 2. Compressed: pairs of count of repetitions + value, each half of the pair width.
 * ==========uncomprime modes =======
 * 1. All values are read from file, line by line.
 * 2. Each value is repeated the given count of repetitions.
 */
public class DwdTimeSeriesParser implements TimeSeriesTextParser
{

    //model type
    public static final int LM_TYPE = 0;
    public static final int LM_TYPE2 = 2;
    public static final int GME_TYPE = 1;

    /**
     * Each compressed pair takes this many characters, split into two halves by integer division.
     * For LM (9) the count is in the first 4 characters and the value in the last 5.
     */
    private final int COMP_WIDTH; // compressed width
    private final int UNCOMP_WIDTH = 5; // uncompressed width

    private String gridStartPoint = "NW"; // could also be SW then it will be flipped

    // Header info
    private long headerTime;    // start time of model simulation/measurement
    private String headerId;           // parameter Id
    private int headerHoursSinceStart;	//hours since start of model simulation
    private int headerNumberPairs;         // number of compressed pairs, -1 if uncompressed

    private DateFormat dateFormat = new SimpleDateFormat("yyMMddHHmm");
    private FixedWidthReader reader;

    private boolean isValid = false;

    private TimeSeriesContentHandler contentHandler;
    private Geometry firstGeometry = null;

    //it is used to keep information about the parameters for which
    //headers were already supplied in the import file.
    private HashMap wantedParameterList = new HashMap();


    /**
     *
     * @param modelType LM_TYPE, LM_TYPE2 or GME_TYPE
     * @param gridStartPoint String
     */
    public DwdTimeSeriesParser(int modelType, String gridStartPoint)
    {
        //set the number of characters reserved for each compressed grid cell data
        //LM = 9
        //GME = 8
        //LM2 = 10
        if ((modelType != GME_TYPE) && (modelType != LM_TYPE) && (modelType != LM_TYPE2))
        {
            throw new IllegalArgumentException("Unsupported model type: " + modelType);
        }
        // Width per model type: GME 8, LM 9, LM_TYPE2 10.
        if (modelType == GME_TYPE)
        {
            COMP_WIDTH = 8;
        }
        else if (modelType == LM_TYPE)
        {
            COMP_WIDTH = 9;
        }
        else {
            COMP_WIDTH = 10;
        }

        // set the only allowed strings -> NW and SW
        if (gridStartPoint == null) {
            throw new IllegalArgumentException("gridStartPoint == null");
        }
        if (!gridStartPoint.equalsIgnoreCase("NW") && !gridStartPoint.equalsIgnoreCase("SW")) {
            throw new IllegalArgumentException("gridStartPoint must be NW or SW. Only flipping from SW supported !");
        }
        this.gridStartPoint = gridStartPoint;
    }


    /**
     * Parses this imported file to contentHandler.
     *
     * @param reader        Reader
     * @param fileName      String
     * @param contentHandler TimeSeriesContentHandler
     * @throws IOException
     */
    public void parse(Reader reader, String fileName, TimeSeriesContentHandler contentHandler) throws IOException
    {
        if(reader == null)
            throw new IllegalArgumentException("reader == null");
        if(fileName == null)
            throw new IllegalArgumentException("fileName == null");
        if(contentHandler == null)
            throw new IllegalArgumentException("contentHandler == null");

        // The wrapping reader is closed in the finally block below, whether reading succeeds or
        // fails.
        this.reader = new FixedWidthReader(reader);
        this.contentHandler = contentHandler;

        // Header dates are read in the handler's default time zone. Non-lenient parsing rejects a
        // value such as month 13 instead of rolling it over into the next year.
        this.dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
        this.dateFormat.setLenient(false); // strict date parsing
        try {
            read();
        }
        catch (IOException ex) {
            throw new IOException(ex.getMessage());
        }
        finally {
            this.reader.close();
        }
    }

    private void read() throws IOException
    {
        try {
            //read a header line and loop through all time steps available
            while (!readHeader())
            {

                // fill the rest of headers
                DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
                timeSeriesHeader.setParameterId(headerId);
                timeSeriesHeader.setForecastTime(headerTime);
                contentHandler.setTimeSeriesHeader(timeSeriesHeader);

                try {
                    // The first non-null geometry is remembered and reused for later parameters
                    // that have no geometry of their own.
                    Geometry geometry = contentHandler.getOverrulingGeometry();

                    if (firstGeometry == null) {
                        firstGeometry = geometry;
                    }
                    if (geometry == null) {
                        if (firstGeometry == null) {
                            throw new IOException("DWD time series parser requires a grid geometry at least for the first parameter (i.e." + headerId + ") in the DWD-file in the case that all grid geometrys are the same. " +
                                                  "Otherwise the grid geometrys for each parameter must be specified.");
                        }
                        geometry = firstGeometry;
                    }

                    // The data is read even when the header is not wanted, so the reader still
                    // moves past this block to the next header.
                    float[] data = readData(geometry);

                    if (contentHandler.isHeaderWanted()) {

                        // Only the first block of each parameter id gets here, once per parser
                        // instance, because the map is never cleared. If that block is not at the
                        // start time, a null value at headerTime is put first so the series begins
                        // at the start time.
                        Object hdrId = wantedParameterList.get(headerId);
                        if (hdrId == null) {
                            //write dummy time series for this  header if the time step > 0
                            if (headerHoursSinceStart > 0) {
                                contentHandler.setTime(headerTime);
                                contentHandler.setGeometry(geometry);
                                contentHandler.setCoverageValues((float[]) null);
                                contentHandler.applyCurrentFields();
                            }
                            // add the header to the hash list of wanted parameters
                            wantedParameterList.put(headerId, headerId);
                        }

                        // Rows are flipped only for files whose grid starts at the SW corner.
                        if (gridStartPoint.equalsIgnoreCase("SW"))
                            GridUtils.flipRows(data, geometry.getCols(), geometry.getRows());

                        contentHandler.setTime(getCurrentTime());
                        contentHandler.setGeometry(geometry);
                        contentHandler.setCoverageValues(data);
                        contentHandler.applyCurrentFields();
                    }
                } catch (IOException ex)
                {
                    // The underlying message is replaced by the file name and the current line
                    // number.
                    throw new IOException("Error while reading data of the file "+reader.getFile().getName() + " : line number = " + reader.getLineNumber());
                }
            }

            isValid = true;
        }
        catch (FileNotFoundException ex)
        {
            throw new IOException(ex.getMessage());
        }
    }

    private long getCurrentTime() {
        // Example: with 6 hours since start this adds 6 * 3,600,000 = 21,600,000 ms. If the hours
        // field was blank, it is still -1 and gives one hour before headerTime.
        return headerTime + headerHoursSinceStart * TimeUnit.HOUR.getMillis();
    }

    /**
     * Reads the grid data of the current header, assumes that the header has been succesfully parsed
     *
     * @param geometry Geometry
     * @throws IOException
     */
    private float[] readData(Geometry geometry) throws IOException
    {
        // get the grid size to be filled with data
        int gridSize = geometry.getCellCount();

        // allocate space for grid data
        float[] gridData = new float[gridSize];

        // -1 means the header had no pair count, so the block is uncompressed.
        if (headerNumberPairs > -1)
            readCompressedData(gridData);
        else
            readUnCompressedData(gridData);

        return gridData;
    }

    /**
     *
     * @param data float[]
     * @throws IOException
     */
    private void readUnCompressedData(float[] data) throws IOException
    {
        // Fills the grid from 5-character fields, line by line, and a blank field counts as 0. The
        // total must equal the cell count exactly: an early end of file or extra values on the
        // last line raise an IOException.
        String [] valueStrings;
        int cellCount = 0;

        while (cellCount < data.length)
        {
            valueStrings = reader.readLineTrimElements(UNCOMP_WIDTH);
            if(valueStrings == null) {
                throw new IOException("Incorrect number of data values found expected " + data.length + " but found " + cellCount + ". Line number: " + reader.getLineNumber());
            }

            for (int i=0;i<valueStrings.length;i++)
            {
                // more cells read than expected
                if (cellCount >= data.length)
                    throw new IOException("Incorrect number of data values found expected " + data.length + " but found more. Line number: " + reader.getLineNumber());

                if (valueStrings[i].length() == 0)
                    data[cellCount++] = 0;
                else {
                    try {
                        data[cellCount++] = Integer.parseInt(valueStrings[i]);
                    } catch (NumberFormatException ex) {
                        throw new IOException("Error occured during parsing at line: " + reader.getLineNumber());
                    }
                }
            }
        }
    }

    /**
     * Each pair is a repeat count in the first half and a value in the second, and a blank half
     * reads as 0. Exactly headerNumberPairs pairs must be read. Cells not covered by any pair keep
     * 0.
     */
    private void readCompressedData(float[] data) throws IOException {
        int cellCount = 0;
        int halfCompWidth = COMP_WIDTH / 2;
        for (int tuppleCount = 0; tuppleCount < headerNumberPairs; )
        {
            String[] tuppleStrings = reader.readLine(COMP_WIDTH);
            if (tuppleStrings == null) {
                throw new IOException("Incorrect number of data pairs found expected " + headerNumberPairs + " but found " + tuppleCount + ". Line number: " + reader.getLineNumber());
            }
            for (int i=0;i<tuppleStrings.length;i++)
            {
                // more pairs read than expected
                if (tuppleCount >= headerNumberPairs) {
                    throw new IOException("Incorrect number of data pairs found expected " + headerNumberPairs +
                            " but found more. Line number: " + reader.getLineNumber());
                }
                int nrCells = 0;
                int value = 0;
                try
                {
                    String text = tuppleStrings[i].substring(0, halfCompWidth).trim();
                    if (text.length()>0)
                        nrCells = Integer.parseInt(text);

                    text = tuppleStrings[i].substring(halfCompWidth).trim();
                    if (text.length()>0)
                        value = Integer.parseInt(text);
                }
                catch (NumberFormatException ex) {
                    // i is the position of the pair within the current line, not the overall pair
                    // count.
                    throw new IOException("Error occured during parsing at line: " + reader.getLineNumber() + ", tupple count " + i);
                }

                int endIndex = cellCount+nrCells;

                // A pair whose count runs past the end of the grid is rejected before anything is
                // filled.
                if (endIndex > data.length)
                    throw new IOException("Incorrect number of data cells found, expected " + data.length +
                            " but found more. Line number: " + reader.getLineNumber());

                Arrays.fill(data, cellCount, endIndex, value);

                cellCount = endIndex;
                tuppleCount++;
            }
        }
    }

    /**  Read a header line of form [Date: yyMMddHHmm (10 chars), Id (4 chars), hours since start (4 chars), number of pairs (rest)]
    *
    * @return true at end of file
    * @throws IOException if header not parsed.
    */
    private boolean readHeader() throws IOException {
        // reset values
        headerHoursSinceStart = -1;
        // All fields are reset so that no value from the previous block carries over.
        headerId = null;
        headerNumberPairs = -1;
        headerTime = -1;

        String header = reader.readLine();
        // A blank line is treated as end of file, so anything after it is not read.
        if(header == null || header.trim().length() == 0)
            return true; // end of file
        // The line is trimmed before the fixed columns are cut, so leading spaces do not shift the
        // fields.
        header = header.trim();

        // 18 = date (10) + id (4) + hours (4). The pair count after that is optional.
        if(header.length() < 18)
            throw new IOException("Format of  header incorrect. Line number: " + reader.getLineNumber());

        String text = header.substring(0, 10).trim();
        try {
            Date date = dateFormat.parse(text);
            headerTime = date.getTime();
        }
        catch (ParseException ex) {
            throw new IOException("Incorrect date in header. Line number: " + reader.getLineNumber());
        }

        headerId = header.substring(10, 14).trim();

        try {
            text = header.substring(14, 18).trim();
            if (text.length()>0)
                headerHoursSinceStart = Integer.parseInt(text);

            text = header.substring(18).trim();
            if (text.length()>0)
                headerNumberPairs = Integer.parseInt(text);
        }
        catch (NumberFormatException ex)
        {
            throw new IOException("Error occured during parsing of header at line: " + reader.getLineNumber() + ": " + ex.getMessage());
        }

        return false;
    }
}
