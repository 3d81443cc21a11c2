package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;

import nl.ixvodex.util.Period;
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
    private TimeSeriesHeader[] headers = null;
    private Period period = null;
    private String importType = "NETCDF-CF_GRID";

    /**
     * Symbolic logger for this class.
     */
    private final static Logger log = Logger.getLogger( NetcdfTimeSeriesParser.class );

    /**
     * Chooses the parser by importType, only for file names ending in ".nc". Other files are
     * ignored without a message.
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

    @Override
    public void parse( File file, TimeSeriesContentHandler contentHandler ) throws Exception
    {
        NetcdfTimeSeriesAbstractParser timeSeriesParser = null;
        if( file.getName().endsWith( ".nc" ) )
        {
            // importType is compared ignoring case. An unknown type leaves the parser null, and
            // the file is not read.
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
                        timeSeriesParser.parse( file, contentHandler );
                    }
                    catch( Exception e )
                    {
                        log.error( "problems parsing netcdf file " + file.getName() + ": " + e.getMessage() );
                    }
                }
                finally
                {
                }
        }
    }
}
