/*
 * Picks the concrete NetCDF parser from the import type, comparing case-insensitively against
 * profile, time series and grid. Before parsing it passes on the headers and header factory set
 * through the setters, and for URL sources also the retry settings. The file variant acts only on
 * names ending in ".nc" and does nothing for an unknown type; the URL variant throws
 * IllegalArgumentException for one.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.net.URL;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.log4j.Logger;

/**
 * Netcdf time series parser.
 *
 * It reads variables time series of NetCDF files and writes them as time series to FEWS.
 */
public class NetcdfTimeSeriesParser implements FileParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer, PeriodConsumer
{
    /**
     * Passed unchanged to each parser created for a parse call.
     */
    private TimeSeriesHeader[] headers = null;
    private Period period = null;
    private String importType = "NETCDF-CF_GRID";

    /**
     * Symbolic logger for this class.
     */
    private final static Logger log = Logger.getLogger( NetcdfTimeSeriesParser.class );

    /**
     * The type string must match one of the three names handled in parse, ignoring case.
     */
    public NetcdfTimeSeriesParser(String importType)
    {
        this.importType = importType;
    }

    @Override
    public void setTimeSeriesHeaders( TimeSeriesHeader[] timeSeriesHeaders )
    {
        this.headers = timeSeriesHeaders;
    }

    @Override
    public void setPeriod( Period period )
    {
        this.period = period;
    }

    // (used by archive NetCDF import): header factory and connection retries, see
    // NetcdfTimeSeriesAbstractParser
    private TimeSeriesHeaderFactory timeSeriesHeaderFactory = null;
    private Properties properties = Properties.NONE;

    public void setTimeSeriesHeaderFactory( TimeSeriesHeaderFactory timeSeriesHeaderFactory )
    {
        this.timeSeriesHeaderFactory = timeSeriesHeaderFactory;
    }

    /**
     * Known: connection_retry_count and connection_retry_interval_in_milliseconds, for sources read
     * by URL (default no retry).
     */
    public void setProperties( Properties properties )
    {
        this.properties = properties;
    }

    /**
     * Reads a NetCDF source given by URL with the parser for the import type; name and description
     * of the source are not used. Unlike parse(File, ...) a failure is passed on.
     */
    public void parse( URL url, String name, String description, TimeSeriesContentHandler contentHandler ) throws Exception
    {
        NetcdfTimeSeriesAbstractParser timeSeriesParser;
        if( importType.equalsIgnoreCase( "NETCDF-CF_PROFILE" ) )
            timeSeriesParser = new NetcdfTimeSeriesProfileParser();
        else if( importType.equalsIgnoreCase( "NETCDF-CF_TIMESERIES" ) )
            timeSeriesParser = new NetcdfTimeSeriesTSParser();
        else if( importType.equalsIgnoreCase( "NETCDF-CF_GRID" ) )
            timeSeriesParser = new NetcdfTimeSeriesGridParser();
        else
            throw new IllegalArgumentException( "Unknown netcdf import type " + importType );
        timeSeriesParser.setTimeSeriesHeaders( this.headers );
        timeSeriesParser.setTimeSeriesHeaderFactory( this.timeSeriesHeaderFactory );
        // Both settings default to 0 when the property is absent.
        timeSeriesParser.setConnectionRetries( properties.getInt( "connection_retry_count", 0 ),
                properties.getInt( "connection_retry_interval_in_milliseconds", 0 ) );
        timeSeriesParser.parse( url, contentHandler );
    }

    @Override
    public void parse( File file, TimeSeriesContentHandler contentHandler ) throws Exception
    {
        NetcdfTimeSeriesAbstractParser timeSeriesParser = null;
        // Files with any other extension are passed over without a log message.
        if( file.getName().endsWith( ".nc" ) )
        {
            if( importType.equalsIgnoreCase( "NETCDF-CF_PROFILE" ) )
                timeSeriesParser = new NetcdfTimeSeriesProfileParser();
            else if( importType.equalsIgnoreCase( "NETCDF-CF_TIMESERIES" ) )
                timeSeriesParser = new NetcdfTimeSeriesTSParser();
            else if( importType.equalsIgnoreCase( "NETCDF-CF_GRID" ) )
                timeSeriesParser = new NetcdfTimeSeriesGridParser();

            if( timeSeriesParser != null )
                try
                {
                    try
                    {
                        timeSeriesParser.setTimeSeriesHeaders( this.headers );
                        timeSeriesParser.setTimeSeriesHeaderFactory( this.timeSeriesHeaderFactory );
                        timeSeriesParser.parse( file, contentHandler );
                    }
                    catch( Exception e )
                    {
                        // Only the exception message is logged, not its stack trace, and the
                        // caller sees the parse as completed.
                        log.error( "problems parsing netcdf file " + file.getName() + ": " + e.getMessage() );
                    }
                }
                finally
                {
                }
        }
    }
}
