/*
 * Parses a space-separated text file of date, time and value columns into one time series for a
 * TimeSeriesContentHandler. parse checks its arguments, wraps the Reader in a CsvReader, sets both
 * date formats to the handler's default time zone, and closes the reader in every case. parseFile
 * first derives the location Id and forecast time from the file name. readFile then sends a header
 * and each dated, non-NaN value to the handler. The shared flag fileValid turns true once a value
 * is delivered or the handler does not want the header, and parseFile throws IOException when it
 * stays false.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesTextParser;

import org.apache.log4j.Logger;

public class FocTimeSeriesParser implements TimeSeriesTextParser {
    private static final Logger log = Logger.getLogger(FocTimeSeriesParser.class);
    public static final String readerType = "FoC";

    private static final int DATE_COLUMN_INT = 0;
    private static final int TIME_COLUMN_INT = 1;
    private static final int VALUE_COLUMN_INT = 2;

    /**
     * Used as the parameter Id of every series and as the starting forecast-time text before the
     * file name is split.
     */
    private static final String DUMMY_PARAMETER = "none";

    private boolean logSystemEvent = false;
    private boolean fileValid = false;

    private static final long TIME_UNDEFINED = Long.MIN_VALUE;

    private char columnSeparatorChar = ' ';
    private String commentLinePrefix = "#";
    private char fileNameToken = '_';
    private float missingValue = Float.NaN;

    /**
     * Parses the date and time columns joined by one space, so a row must hold text matching
     * day/month/year in the first column and hours:minutes in the second.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    /**
     * Parses the forecast time taken from the file name: twelve digits giving year, month, day,
     * hour and minute.
     */
    private DateFormat extDateFormat = new SimpleDateFormat("yyyyMMddHHmm");

    private CsvReader reader = null;
    private String filename = null;
    private String externalParameterId = null;
    private String externalLocationId = null;
    /**
     * Filled by parseParameterLocationId before readFile copies it into the header.
     */
    private long externalForecastTime = Long.MIN_VALUE;
    private TimeSeriesContentHandler contentHandler;


    public FocTimeSeriesParser()
    {
    }

    public void parse( final Reader reader, final String fileName, final TimeSeriesContentHandler contentHandler ) throws IOException
    {
        if( reader == null )
            throw new IllegalArgumentException( "reader == null" );
        if( fileName == null )
            throw new IllegalArgumentException( "url == null" );
        if( contentHandler == null )
            throw new IllegalArgumentException( "contentHandler == null" );

        this.filename = fileName;
        this.reader = new CsvReader( reader );
        // Reset on every call because the same instance may parse several files.
        this.fileValid = false;

        this.contentHandler = contentHandler;

        // Set per call so that the handler's default zone applies both to the file-name time and
        // to every row time.
        dateFormat.setTimeZone( this.contentHandler.getDefaultTimeZone() );
        extDateFormat.setTimeZone( this.contentHandler.getDefaultTimeZone() );

        try
        {
            parseFile();
        }
        catch ( IOException e )
        {
            // Only the message is carried into the new exception; the original cause is not
            // attached.
            throw new IOException( e.getMessage() );
        }
        finally
        {
            close();
        }
    }

    private void parseFile() throws IOException
    {
        reader.setColumnSeparatorChar( columnSeparatorChar );
        reader.setCommentLinePrefix( commentLinePrefix );

        // A name that yields no location Id or forecast time throws here, before any row is read.
        parseParameterLocationId( filename );

        //Read all records of the file
        try
        {
            // A false result or a read error is only logged; whether parsing fails is decided by
            // fileValid alone.
            if ( !readFile() )
            {
                log.error( "The file " + filename + " has unknown format." );
            }
        }
        catch ( IOException e )
        {
            log.error( "Error while reading the file " + filename + " : " + e.getMessage(), e );
        }

        if ( !fileValid )
        {
            throw new IOException( "The file " + filename + " is not valid." );

        }
    }

    /**
     * Strips the extension and splits the name on '_'. With two or more parts, all but the last
     * are rejoined with '_' as the location Id and the last is the forecast time, so "A_B_X" gives
     * location "A_B" and forecast text "X". Without a separator, the last 12 characters are the
     * forecast time and the rest is the location. Names of 12 characters or fewer are rejected,
     * because the location would be empty.
     */
    private void parseParameterLocationId( String fullName ) throws IOException
    {
        String fileName = FileUtils.getNameWithoutExt( fullName );

        String forecastTime = DUMMY_PARAMETER;
        String[] fileNameParts = TextUtils.splitString( fileName, fileNameToken );
        if ( fileNameParts.length >= 2 )
        {
            externalLocationId = fileNameParts[0];
            for ( int i = 1; i < ( fileNameParts.length - 1 ); i++ )
            {
                externalLocationId += fileNameToken;
                externalLocationId += fileNameParts[i];
            }
            externalParameterId = DUMMY_PARAMETER;
            forecastTime = fileNameParts[fileNameParts.length - 1];
        }
        else
        {
            if ( fileName.length() <= 12 )
            {
                throw new IOException(
                        "File with name <" + this.filename + "> cannot be parsed to find location Id" );
            }
            externalLocationId = fileName.substring( 0, fileName.length() - 12 );
            externalParameterId = DUMMY_PARAMETER;
            forecastTime = fileName.substring( fileName.length() - 12 );
        }
        log.debug( "File <" + fileName + "> contains data for external locationdId <" + externalLocationId
                + "> with forecast start time <" + forecastTime + ">" );
        try
        {
            externalForecastTime = extDateFormat.parse( forecastTime ).getTime();
        }
        catch ( ParseException e )
        {
            throw new IOException(
                    "File with name <" + this.filename + "> cannot be parsed to find external forecast start time"
                            + e.getMessage() );
        }
    }

    private void close()
    {
        if ( reader == null )
        {
            return;
        }
        try
        {
            reader.close();
        }
        catch ( IOException e )
        {
            log.error( "Cannot close file" + filename, e );
        }
    }

    /**
     * Sends the header first. If the handler does not want it, no rows are read, but the file
     * still counts as valid. Otherwise every row that is too short or has a bad date is skipped
     * and makes the result false. Rows are still read to the end.
     */
    private boolean readFile() throws IOException
    {
        boolean success = true;
        boolean parseException = false;
        //Store the external parameter and location Id in the header
        DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
        timeSeriesHeader.setLocationId( externalLocationId );
        timeSeriesHeader.setParameterId( externalParameterId );
        timeSeriesHeader.setForecastTime( externalForecastTime );
        contentHandler.setTimeSeriesHeader(timeSeriesHeader);

        if ( !contentHandler.isHeaderWanted() )
        {
            fileValid = true;
            return success;
        }
        String[] items;
        int iLine = 0;
        while ( ( items = reader.readCSVLineTrimElements() ) != null )
        {
            iLine++;

            // True when the row has fewer than two columns.
            if ( items.length - 1 < 1 )
            {
                log.warn( "Line <" + iLine + "> in file <" + filename + "> has less than <" + 1 +
                        "> Columns - Data in file not imported" );
                success = false;
                continue;
            }


            //Read date and time from the line
            long time;
            try
            {
                final String strTime = items[TIME_COLUMN_INT];
                final String strDate = items[DATE_COLUMN_INT];
                time = dateFormat.parse( strDate + " " + strTime ).getTime();
            }
            catch ( ParseException e )
            {
                // Only the first bad date in a file is logged, so a broken file does not flood the
                // log.
                if ( !parseException )
                {
                    log.warn( "File <" + filename + "> contains invalid date/time on Line <" + iLine + "> : " +
                            e.getMessage() );
                    parseException = true;
                }
                success = false;
                continue;
            }

            //Read value from the line
            float value = Float.NaN;
            // A row with only date and time keeps NaN and is therefore dropped below.
            if ( items.length - 1 >= 2 )
            {
                value = parseValue( items[VALUE_COLUMN_INT] );
            }

            // Both unparsable and empty value text become NaN (missingValue defaults to NaN), so
            // neither reaches the handler or makes the file valid.
            if ( !Float.isNaN( value ) )
            {
                contentHandler.setTime( time );
                contentHandler.putValue( value );

                fileValid = true;
            }
        }

        return success;
    }

    //Returns NaN if the text is not a number, missingValue if it is empty
    private float parseValue( String valueText )
    {
        // Empty or null text yields missingValue. Text that is not a number yields NaN.
        float value = missingValue;
        if ( valueText != null && valueText.length() > 0 )
        {
            try
            {
                value = Float.parseFloat( valueText );
            }
            catch ( NumberFormatException e )

            {
                value = Float.NaN;
            }
        }
        return value;
    }
}
