package nl.ixvodex.fews.pi;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.pi.Ascii;
import nl.ixvodex.fews.castor.pi.FileComplexType;
import nl.ixvodex.fews.castor.pi.MapStackComplexType;
import nl.ixvodex.fews.castor.pi.MapStacksComplexType;
import nl.ixvodex.fews.castor.pi.Pcrgrid;
import nl.ixvodex.fews.castor.pi.TimeZoneChoice;
import nl.ixvodex.fews.castor.pi.Usgs;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Builds a PI map stacks file in memory, one mapStack per addMap, and writes it only in close().
 * The grid files themselves are not written; addMap names the file pattern of grids that exist.
 */
public class PiMapStackWriter
{
    private final Writer writer;
    private final MapStacksComplexType mapStacksComplexType = new MapStacksComplexType();
    private TimeZone timeZone = DateUtils.GMT;

    public PiMapStackWriter( File file ) throws PiIoException
    {
        try
        {
            writer = new BufferedWriter( new OutputStreamWriter(new FileOutputStream(file), "UTF-8" ));
        }
        catch (IOException e)
        {
            throw new PiIoException("Can not create " + file, e);
        }
        setTimeZone(DateUtils.GMT);
    }

    public void setGeoDatum( GeoDatum geoDatum )
    {
        mapStacksComplexType.setGeoDatum(geoDatum.getName());
    }

    /**
     * Start and end dates of the maps added later are written in this zone.
     */
    public void setTimeZone( TimeZone timeZone )
    {
        if( timeZone.useDaylightTime() )
            throw new IllegalArgumentException("TimeZones with daylight saving times is not supported");
        this.timeZone = timeZone;
        TimeZoneChoice timeZoneChoice = new TimeZoneChoice();
        timeZoneChoice.setTimeZone( timeZone.getRawOffset() / 3.6E06 );
        mapStacksComplexType.setTimeZoneChoice(timeZoneChoice);
    }

    /**
     * Adds a map stack for the grids named by fileName, for the location, parameter and time step
     * of the header. The stack runs from the first to the last of the times, or over the period
     * when there are no times.
     */
    public void addMap( String fileName, PiGridFileType fileType, TimeSeriesHeader header, Period period, long[] times )
    {
        FileComplexType file = new FileComplexType();
        switch (fileType)
        {
            case ASCII:
                Ascii ascii = new Ascii();
                ascii.setFile(fileName);
                file.setAscii(ascii);
                break;
            case PCRGRID:
                Pcrgrid pcrgrid = new Pcrgrid();
                pcrgrid.setFile(fileName);
                file.setPcrgrid(pcrgrid);
                break;
            case USGS:
                Usgs usgs = new Usgs();
                usgs.setFile(fileName + ".bil");
                usgs.setHeader(fileName + ".hdr");
                file.setUsgs(usgs);
                break;
            default:
                throw new IllegalArgumentException("Grid file type not supported: " + fileType);
        }

        long startTime = times != null && times.length > 0 ? times[0] : period.getStartTime();
        long endTime = times != null && times.length > 0 ? times[times.length - 1] : period.getEndTime();

        MapStackComplexType mapStack = new MapStackComplexType();
        mapStack.setLocationId(header.getLocationId());
        mapStack.setParameterId(header.getParameterId());
        mapStack.setTimeStep(PiCastorUtils.getPiTimeStepCastorObject(header.getTimeStep()));
        mapStack.setStartDate(PiCastorUtils.createPiDateTime(startTime, timeZone));
        mapStack.setEndDate(PiCastorUtils.createPiDateTime(endTime, timeZone));
        mapStack.setFile(file);
        mapStacksComplexType.addMapStack(mapStack);
    }

    /**
     * Marshals all map stacks and closes the file; call once.
     */
    public void close() throws PiIoException
    {
        try
        {
            try
            {
                Marshaller marshaller = new Marshaller(writer);
                marshaller.setRootElement( "mapStacks" );
                marshaller.setSchemaLocation(PiSchemaLocations.get("pi_mapstacks.xsd"));
                marshaller.marshal( mapStacksComplexType );
            }
            finally
            {
                writer.close();
            }
        }
        catch( MarshalException e )
        {
            throw new PiIoException("MarshalException",e);
        }
        catch( ValidationException e )
        {
            throw new PiIoException( "ValidationException", e);
        }
        catch( IOException e )
        {
            throw new PiIoException("IOException",e);
        }
    }
}
