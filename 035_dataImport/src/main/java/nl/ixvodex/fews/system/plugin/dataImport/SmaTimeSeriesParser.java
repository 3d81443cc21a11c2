/*
 * Reads gridded SMA text files and passes each grid, as a Coverage, to a TimeSeriesContentHandler.
 * parse stores the handler and wraps the reader. read then works out whether the combined
 * PRECIPITATION or WIND_SPEED series are wanted. readFileHeader takes the forecast time and grid
 * size from the first lines and skips the grid-definition block. parseFile then reads one block
 * after another: a header line, followed by values that readGridData collects. The reader, grid
 * size, forecast time and date format are instance state shared by all these methods, so a run
 * must start at parse and one instance cannot serve two files at once.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.ixvodex.io.FixedWidthReader;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesTextParser;

import org.apache.log4j.Logger;

public class SmaTimeSeriesParser implements TimeSeriesTextParser
{
    private static final Logger log = Logger.getLogger( SmaTimeSeriesParser.class );

    /**
     * Value parseDate returns when the text cannot be parsed; callers compare against it rather
     * than catching an exception.
     */
    private final static long  TIME_UNDEFINED = Long.MIN_VALUE;
    public final static String readerType = "SMA";
    /**
     * Used when the format token in a block header gives no usable width.
     */
    public final static int    defaultDataColumnWidth = 8;  //SMA default data column width
    // these parameters will be combined:
    private final static String PRECIPITATION = "PRECIPITATION";
    /**
     * Order matters: a block with the first id starts the sum, and the next three blocks must
     * carry the remaining ids in exactly this order and at the same time.
     */
    private static String[]     precipitationParameters = new String[] { "RAIN_GSP", "RAIN_CON", "SNOW_GSP", "SNOW_CON"};

    private final static String WIND_SPEED = "WIND_SPEED";
    /**
     * A U_10M block starts the combination, and the very next block must be V_10M at the same
     * time.
     */
    private static String[]     windSpeedParameters = new String[] { "U_10M", "V_10M"};

    /**
     * Only "SW" changes behaviour: those grids get their rows flipped before delivery, while NW
     * grids are passed on unchanged.
     */
    private String gridStartPoint = "NW";

    private String              filename = null;
    /**
     * A per-instance SimpleDateFormat, which is not thread-safe; its time zone is reset on every
     * parse call.
     */
    private DateFormat          dateFormat = new SimpleDateFormat( "yyyy MM dd HH" );
    /**
     * Cells equal to this value are replaced by missingValue (NaN) in parseFloatValue.
     */
    private float               externMissingValue = -999.0f;
    private float               missingValue = Float.NaN;
    private long                externalForecastTime = 0;
    private int                 gridCols = 0;
    private int                 gridRows = 0;
    private FixedWidthReader    reader = null;
    private TimeSeriesContentHandler contentHandler;

    public SmaTimeSeriesParser( String gridStartPoint )
    {
        if ( gridStartPoint == null )
            throw new IllegalArgumentException( "gridStartPoint == null" );
        // The check ignores case, so "sw" and "nw" are also accepted.
        if ( !gridStartPoint.equalsIgnoreCase( "NW" ) && !gridStartPoint.equalsIgnoreCase( "SW" ))
            throw new IllegalArgumentException( "gridStartPoint must be NW or SW. Only flipping from SW supported !" );
        this.gridStartPoint =gridStartPoint;
    }


    /**
     * @param reader       reader
     * @param fileName     name of the data file being parsed
     * @param contentHandler handler of parsed time series para set
     * @throws java.io.IOException
     */
    public void parse( Reader reader, String fileName, TimeSeriesContentHandler contentHandler ) throws IOException
    {
        if ( reader == null )
            throw new IllegalArgumentException( "reader == null" );
        if ( fileName == null )
            throw new IllegalArgumentException( "fileName == null" );
        if ( contentHandler == null )
            throw new IllegalArgumentException( "contentHandler == null" );

        this.contentHandler = contentHandler;
        filename = fileName;
        // Must come before any parseDate call, so that file times are read in the handler's
        // default time zone.
        dateFormat.setTimeZone( this.contentHandler.getDefaultTimeZone());
        this.reader = new FixedWidthReader( reader );
        try
        {
            read();
        }
        finally
        {
            // Runs even when read throws, so the wrapper is closed on every path.
            if ( this.reader != null )
                this.reader.close();
        }
    }

    /**
     *
     * @throws IOException
     */
    public void read() throws IOException
    {
        boolean windSpeedComputedWanted = false;
        boolean precipitationComputedWanted = false;
        // The handler's wanted headers decide whether the component blocks are combined or
        // delivered under their own ids.
        TimeSeriesHeader[] wantedHeaders = contentHandler.getWantedHeaders();
        for( int i = 0; i < wantedHeaders.length; i++ )
        {
            String par = wantedHeaders[i].getParameterId();
            if ( par.equalsIgnoreCase( WIND_SPEED ))
                windSpeedComputedWanted = true;
            if ( par.equalsIgnoreCase( PRECIPITATION ))
                precipitationComputedWanted = true;
        }
        // An IOException from readFileHeader reaches the caller of parse. A false result only
        // means nothing is parsed, with the errors already logged.
        if ( readFileHeader() )
        {
            try
            {
                if ( !parseFile( precipitationComputedWanted, windSpeedComputedWanted) )
                    log.warn( "TimeSeriesImport.Warn: File " + filename + " has unknown format." );
            }
            catch ( IOException e )
            {
                // IOExceptions from parseFile are logged and swallowed, so parse returns normally
                // even if the data blocks fail partway.
                log.warn( "TimeSeriesImport.Warn: " + e.getMessage(), e );
            }
        }
    }

    /**
     * Parses the File header to check the file format
     * @return boolean result code
     * @throws IOException
     */
    private boolean readFileHeader() throws IOException
    {
        boolean done = true;
        boolean isGridDef = false;
        int lineNr = 0;
        String line;
        while ( ( line = reader.readLine() ) != null )
        {
            String[] str;
            switch ( ++lineNr )
            {
                case 2:
                    str = TextUtils.splitString( line.trim(), ' ' );
                    // The first four tokens are joined, each with a space in front, and parsed
                    // with the "yyyy MM dd HH" pattern.
                    String strTime = mergeStrings( 4, str );
                    externalForecastTime = parseDate( strTime);
                    if ( externalForecastTime == TIME_UNDEFINED )
                        throw new IOException( "Reading forecast time: date/time format in the following line is invalid:" + line );
                    break;
                case 3:
                    str = TextUtils.splitString( line, ' ' );
                    gridCols = parseIntValue( str[ 0] );
                    if ( gridCols == Integer.MIN_VALUE )
                    {
                        done = false;
                        log.error( "Cannot get number of grid-columns from the following line:" + line );
                    }
                    else if ( gridCols <= 0 )
                    {
                        done = false;
                        log.error( "Invalid number of grid-columns in the following line:" + line );
                    }
                    break;
                case 4:
                    str = TextUtils.splitString( line, ' ' );
                    gridRows = parseIntValue( str[ 0] );
                    if ( gridRows == Integer.MIN_VALUE )
                    {
                        done = false;
                        log.error( "Cannot get number of grid-lines from the following line:" + line );
                    }
                    else if ( gridRows <= 0 )
                    {
                        done = false;
                        log.error( "Invalid number of grid-lines in the following line:" + line );
                    }
                    break;
                default:
                    if ( line.indexOf( "HSURF" ) > 0 )
                        isGridDef = true;
            }
            // Leaves the loop on the HSURF line, so the definition values start on the next line.
            // It also leaves after the first bad size so no more lines are used.
            if ( isGridDef || ( !done) )
                break;
        }
        // The long cast keeps the product from overflowing: 50000 × 50000 = 2,500,000,000 fits in
        // a long but exceeds Integer.MAX_VALUE, so that grid is rejected here.
        if ( done && (long) gridCols * gridRows > Integer.MAX_VALUE )
        {
            done = false;
            log.error( "Grid size (" + gridCols + "," + gridRows + ") is too large" );
        }
        if ( isGridDef && done )
        {
            // we found grid definition, skip it:
            float[] gridData = readGridData( 0, gridCols * gridRows );
            // A definition block that is short or holds a bad value fails the whole header.
            if ( gridData == null )
                done = false;
        }
        return done;
    }

    /**
     * This method make actual file reading
     *
     * @return result code of the operation
     * @throws IOException
     */
    private boolean parseFile( boolean precipitationComputedWanted, boolean windSpeedComputedWanted ) throws IOException
    {
        boolean done = true;
        boolean finished = false;
        while ( !finished )
        {
            String line = reader.readLine();
            if ( line != null )
            {
                String[] str = TextUtils.splitString( line.trim(), ' ' );
                // Token 14 holds the value format and token 5 the parameter id, so shorter header
                // lines cannot be used.
                if ( str.length < 15 )
                    throw new IOException( "Header line must contain at least 15 values, however found " + str.length );
                String strTime = mergeStrings( 4, str );
                long time = parseDate( strTime );
                if ( time == TIME_UNDEFINED )
                    throw new IOException( "Date and/or time format in the following line is invalid:" + line );
                String parameterId = str[ 5];
                int dataColumnWidth = getDataColumnWidth( str[ 14 ]);
                // Each block holds exactly gridCols × gridRows values, so the reader ends up at
                // the next block's header.
                float[] gridData = readGridData( dataColumnWidth, gridCols * gridRows );
                if ( gridData == null )
                    throw new IOException( "Error while reading grid values for parameter,time:" +  parameterId + ", " + strTime );
                // Precipitation is combined only when a RAIN_GSP block is seen and PRECIPITATION
                // is wanted. Otherwise each component goes through under its own id.
                if ( parameterId.equalsIgnoreCase( precipitationParameters[ 0] ) && precipitationComputedWanted )
                {
                    //compute precipitation
                    parameterId = PRECIPITATION;
                    for( int i = 1; i < precipitationParameters.length; i++ )
                    {  // we really hardcoded parameter order only rain gsp, rain_con & snow_gsp, snow_con so long
                        // The sum is done in place. For example, 1.0 + 0.5 + 0.0 + 0.2 gives 1.7,
                        // and a NaN (missing) cell in any component leaves that cell NaN.
                        float[] gridDataToAdd = readGridForComposedParameter( time, gridData.length, precipitationParameters[ i], PRECIPITATION );
                        addValues( gridData, gridDataToAdd );
                    }
                }
                if ( parameterId.equalsIgnoreCase( windSpeedParameters[ 0] ) && windSpeedComputedWanted )
                {
                    //compute wind
                    parameterId = WIND_SPEED;
                    // The V block is read straight after U. A cell with U = 3 and V = 4 gets a
                    // speed of 5.
                    float[] gridDataToAdd = readGridForComposedParameter( time, gridData.length, windSpeedParameters[ 1], WIND_SPEED );
                    computeWindSpeed( gridData, gridDataToAdd );
                }
                DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
                timeSeriesHeader.setParameterId( parameterId );
                timeSeriesHeader.setForecastTime( externalForecastTime );
                // The header goes to the handler before isHeaderWanted is asked. Unwanted grids
                // are still read fully, which keeps the reader in step, but they are dropped.
                contentHandler.setColumn( timeSeriesHeader );
                if ( contentHandler.isHeaderWanted() )
                {
                    Geometry geometry = contentHandler.getRequiredGeometry();
                    // A wanted grid must have a geometry with the same column and row counts as
                    // the file, or the import stops.
                    if ( geometry == null )
                        throw new IOException( "No grid geometry specified for parameter " + parameterId );
                    if ( gridCols == geometry.getCols() && gridRows == geometry.getRows() )
                    {
                        if ( gridStartPoint.equalsIgnoreCase( "SW" ))
                            GridUtils.flipRows( gridData, geometry.getCols(), geometry.getRows());
                        Coverage gridCoverage = new Coverage( geometry, gridData );
                        // The block's own time is set just before putValue, and the forecast time
                        // comes from the file header.
                        contentHandler.setTime( time );
                        contentHandler.putValue( gridCoverage );
                    }
                    else
                        throw new IOException( "Number of cols/rows ("+gridCols+","+gridRows+") read from the file is not the same as in the gridDefinition" +
                          "("+geometry.getCols()+","+geometry.getRows()+")"+" !" );
                }
            }
            else
                finished = true;
        }
        return done;
    }

    /**
     * Read grids for composed parameters, e.g. precipitation or wind speed.
     * If a composed parameter is asked for, the grids must not be read and filled in
     * time step by time step, because per time step there are different parameters in the file
     * (e.g. wind x as first parameter, wind y as second parameter and so on).
     * Structure composed parameter --- read grid array:
     *
     * time1      time2
     * wind_x(t1) wind_y(t1) wind_x(t2) wind_y(t2) ...
     *
     * @param expectedTime        time step in the first line, expected for this grid
     * @param expectedLength      expected length of this grid
     * @param expectedParameterId next parameter in the grid, expected to read
     * @param type                type of the composed parameter to contrsuct, e.g. PRECIPITATION
     * @return  float[] gridData
     * @throws IOException
     */
    float[] readGridForComposedParameter( long expectedTime, int expectedLength, String expectedParameterId, String type ) throws IOException
    {
        // The next line must be the header of the expected component; any other block in between
        // ends the import.
        String line = reader.readLine();
        if ( line == null )
            throw new IOException( "Header for parameter " + expectedParameterId + " missing !" );
        String[] str = TextUtils.splitString( line.trim(), ' ' );
        if ( str.length < 15 )
            throw new IOException( "Header line must contain at least 15 values, however found " + str.length );
        String strTime = mergeStrings( 4, str );
        long time = parseDate( strTime );
        if ( time == TIME_UNDEFINED )
            throw new IOException( "Date and/or time format in the following line is invalid:" + line );
        String parId = str[ 5];
        int dataColumnWidth = getDataColumnWidth( str[ 14 ]);
        float[] gridData = readGridData( dataColumnWidth, gridCols * gridRows );
        if ( gridData == null )
            throw new IOException( "Error while reading grid values for parameter,time:" + parId + ", " + strTime );
        // The id and time are checked only after the grid is read. A mismatch still throws, and
        // the read values are discarded.
        if ( !expectedParameterId.equalsIgnoreCase( parId ))
            throw new IOException( "Reading grids for " + type + ": expected parameter " + expectedParameterId + ", found "
                                  + parId + ". Line: " + line );
        if ( expectedTime != time )
            throw new IOException( "Reading grids for " + type + ", parameter " + parId + ": expected time " +
                                   dateFormat.format( new Date( expectedTime ))+ ", found " + dateFormat.format( new Date( time )));
        if ( expectedLength != gridData.length )
            throw new IOException( "Reading grids for " + type + ": expected grid length " + expectedLength + ", found "
                                   + gridData.length + ". Line: " + line );
        return gridData;
    }

    /**
     * Analyse the header line to check weather the data inlines have fix format
     * @param buffer header line
     * @return
     */
    private int getDataColumnWidth( String buffer )
    {
        boolean done = false;
        int columnWidth = SmaTimeSeriesParser.defaultDataColumnWidth;
        // The width is the number between 'F' and '.'. For example, "(F10.3)" gives pos1 = 1 and
        // pos2 = 4, so substring(2, 4) = "10". An 'F' at index 0 is not recognised.
        int pos1 = buffer.indexOf( 'F' );
        if ( pos1 > 0 )
        {
            int pos2 = buffer.indexOf( '.' );
            if ( pos2 > pos1 )
            {
                // An empty or non-numeric part, as in "(F.3)", comes back as Integer.MIN_VALUE,
                // and the default width is used.
                columnWidth = parseIntValue( buffer.substring( pos1+1, pos2 ));
                if ( columnWidth != Integer.MIN_VALUE )
                    done = true;
            }
        }
        if ( !done )
        {
            columnWidth = SmaTimeSeriesParser.defaultDataColumnWidth;
            log.error( "Grid header line contains invalid data format:" + buffer + ".  The default column width ("
                       + columnWidth + ") wil be used." );
        }
        return columnWidth;
    }

    /**
     * This method reads numbers from the file into the float array
     * @param dataColumnWidth
     * @param gridSize
     * @return
     * @throws IOException
     */
    private float[] readGridData( int dataColumnWidth, int gridSize  ) throws IOException
    {
        boolean stop = false;
        int cellCount = 0;
        // A new array for each block, so callers may change it in place.
        float[] data = new float[ gridSize ];
        String line;
        while ( ( line = reader.readLine() ) != null )
        {
            String[] str;
            // A positive width slices each line into fixed-width fields; width 0 splits on spaces.
            if ( dataColumnWidth > 0 )
                str = TextUtils.splitString( line, dataColumnWidth );
            else
                str = TextUtils.splitString( line, ' ' );
            for( int i = 0; i < str.length; i++ )
            {
                float value = parseFloatValue( str[ i]);
                // NEGATIVE_INFINITY marks an empty or unparsable field, including a literal
                // "-Infinity". Reading stops, and the count check below then rejects the grid.
                if ( value == Float.NEGATIVE_INFINITY  )
                {
                    log.warn( "TimeSeriesImport.Warn: Invalid value-format in the line: " +
                        line + "  . Is the data format valid ?" );
                    stop = true;
                    break;
                }
                data[ cellCount++] = value;
                // Stops as soon as the grid is full. Any fields left on the same line are dropped,
                // and the next readLine is taken as the next block's header.
                if ( cellCount >= gridSize )
                {
                    stop = true;
                    break;
                }
            }
            if( stop )
                break;
        }
        // Null is returned for a grid that is short because of end of file or a bad value; each
        // caller treats null as failure.
        if ( cellCount != gridSize )
        {
            data = null;
            log.warn( "TimeSeriesImport.Warn: The number of read cell-values ("+cellCount +
                ") does not correspondent with the grid-size (" + gridSize + ")" +
                 ". Stop reading the file !"  );
        }
        return data;
    }

    /**
     * Adds values of arrayToAdd to the array
     * @param array
     * @param arrayToAdd
     */
    private void addValues( float[] array, float[] arrayToAdd )
    {
        // Relies on arrayToAdd being at least as long as array; readGridForComposedParameter
        // ensures the lengths are equal.
        for( int i = 0; i < array.length; i++)
        {
            array[ i ] += arrayToAdd[ i ];
        }
    }

    /**
     * Computes the square root of the sum of squares
     * @param array1
     * @param array2
     */
    private void computeWindSpeed( float[] array1, float[] array2 )
    {
        // Writes the result back into array1, which is then delivered as the WIND_SPEED grid.
        for( int i = 0; i < array1.length; i++)
        {
            float result = (float)Math.sqrt( array1[ i ]*array1[ i ] + array2[ i ]*array2[ i ] );
            array1[ i ] = result;
        }
    }

    /**
     * String concatenation ....
     * @param num
     * @param str
     * @return
     */
    private String mergeStrings( int num, String[] str )
    {
        String result = "";
        // Clamps num so that a line with fewer than four tokens does not throw here; the shorter
        // text then fails in parseDate.
        num = Math.min( num, str.length );
        for ( int i = 0; i < num; i++ )
        {
            result += " " + str[ i];
        }
        return result;
    }

    private long parseDate( String str )
    {
        long date;
        try
        {
            // A ParseException is the only failure caught here.
            date = dateFormat.parse( str ).getTime();
        }
        catch ( ParseException ex )
        {
            // Logged rather than thrown; the caller decides how to react to the sentinel.
            date = TIME_UNDEFINED;
            log.error( "The date format is not correct: " + str, ex );
        }
        return date;
    }

    private float parseFloatValue( String valueText )
    {
        float value = Float.NEGATIVE_INFINITY;
        if ( valueText != null && valueText.length() > 0 )
        {
            try
            {
                value = Float.parseFloat( valueText );
                // Exact float comparison, so "-999", "-999.0" and "-999.00" all become missing,
                // but "-999.5" stays a value.
                if ( value == externMissingValue )
                    value = missingValue;
            }
            catch( NumberFormatException e )
            {
                // Same sentinel as for empty text, so readGridData handles both in one check.
                value = Float.NEGATIVE_INFINITY;
            }
        }
        return value;
    }

    private int parseIntValue( String valueText )
    {
        // Integer.MIN_VALUE means empty or non-numeric text; callers check for it, and
        // readFileHeader rejects sizes of zero or less separately.
        int value = Integer.MIN_VALUE;
        if ( valueText != null && valueText.length() > 0 )
        {
            try
            {
                value = Integer.parseInt( valueText );
            }
            catch( NumberFormatException e )
            {
                value = Integer.MIN_VALUE;
            }
        }
        return value;
    }
}
