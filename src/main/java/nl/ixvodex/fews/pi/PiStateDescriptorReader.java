/*
 * Parses a state XML file with Castor in the constructor and keeps what it extracts: an id, a
 * name, a time, and a list holding one StateLocation per state location element, in document
 * order. The state time is resolved in the document's own time zone when it has one, otherwise in
 * the zone passed in, which is GMT for the one-argument constructor. The getters only return these
 * stored fields, and close does nothing.
 */
package nl.ixvodex.fews.pi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.pi.StateComplexType;
import nl.ixvodex.fews.castor.pi.StateReadWriteDirectoryComplexType;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TimeZoneUtils;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public class PiStateDescriptorReader
{
    /**
     * Shared by all instances; unmarshal switches its validation off before each use, which
     * affects every user of this object.
     */
    public static Unmarshaller unmarshaller = new Unmarshaller( StateComplexType.class );
    private StateComplexType stateComplexType;    
    private String stateId;
    private String stateName;
    private Date stateTime;
    private List stateLocations;
    /**
     * Both final time zone fields are set once in the constructor, depending on whether the
     * document has a time zone.
     */
    private final boolean timeZoneSpecified;
    private final TimeZone timeZone;
            
    public PiStateDescriptorReader( File piStateFile ) throws PiIoException
    {
        this( piStateFile, DateUtils.GMT );
    }

    public PiStateDescriptorReader( File piStateFile, TimeZone defaultTimeZone ) throws PiIoException
    {
        // Check arguments
        if ( piStateFile == null)
            throw new IllegalArgumentException( "Argument piStateFile missing" );
        // A missing file is reported as a PiIoException, unlike a null argument, which raises
        // IllegalArgumentException.
        if ( !piStateFile.exists() )
            throw new PiIoException( "State file does not exist: " + piStateFile.getAbsolutePath());            
        
        // Unmarshal the file
        this.stateComplexType = unmarshal( piStateFile );
        
        this.stateId = stateComplexType.getStateId();
        
        // Time zone
        timeZoneSpecified = stateComplexType.hasTimeZone();
        if(timeZoneSpecified ) {
        	// The document's offset is a double in hours and is converted into a TimeZone here.
        	timeZone = TimeZoneUtils.createTimeZoneFromDouble( stateComplexType.getTimeZone() );            		
        }else {
        	timeZone = defaultTimeZone;
                
        }
        this.stateName = stateComplexType.getStateName();

        // Must come after the time zone branch above, because the date-time is read in the zone
        // chosen there.
        this.stateTime = new Date( PiCastorUtils.getDateTime( stateComplexType.getDateTime() ,timeZone));

        // Pre-sized to the number of state location elements in the document.
        this.stateLocations = new ArrayList( stateComplexType.getStateLocCount() );

        Enumeration enumeration = this.stateComplexType.enumerateStateLoc();
        while( enumeration.hasMoreElements() )
        {
            StateReadWriteDirectoryComplexType stateLocComplexType = (StateReadWriteDirectoryComplexType) enumeration.nextElement();
            StateLocation stateLocation = new StateLocation( stateLocComplexType );
                        
            // Adds through the getter, so the list must already exist at this point.
            getStateLocations().add( stateLocation );
        }
        
    }

    private StateComplexType unmarshal( File stateConfigFile ) throws PiIoException
    {
        if ( stateConfigFile == null )
            throw new IllegalArgumentException( "No file specified.");
        BufferedReader reader = null;
        try
        {
            // FileReader decodes the file with the platform's default charset.
            reader = new BufferedReader( new FileReader( stateConfigFile ) );
            InputSource inputSource = new InputSource( reader );
            unmarshaller.setValidation( false );
            Object unmarshalled = unmarshaller.unmarshal( inputSource );
            if ( unmarshalled == null )
                throw new PiIoException( "Could not unmarshal state file: " + stateConfigFile );
            else
                return (StateComplexType) unmarshalled;
        }
        catch( FileNotFoundException e )
        {
           throw new PiIoException(e.getMessage(), e);
        }
        catch( MarshalException e )
        {
            throw new PiIoException(e.getMessage(), e);
        }
        catch( ValidationException e )
        {
            throw new PiIoException(e.getMessage(), e);
        }
        finally
        {
            // A failure to close is ignored so that it cannot replace the returned document or an
            // exception already being thrown.
            if ( reader != null )
            {
                try
                {
                    reader.close();
                }
                catch( IOException e )
                {
                    // nothing more to do with the file
                }
            }
        }
    }
    
   

    public String getStateId()
    {   
        return this.stateId;
    }

    public String getStateName()
    {
        return stateName;
    }

    public Date getStateTime()
    {
        return stateTime;
    }

    public List getStateLocations()
    {        
        // Returns the internal list itself, so any change a caller makes to it is seen by this
        // reader.
        return stateLocations;
    }
    
    public boolean isTimeZoneSpecified()
    {
        return timeZoneSpecified;
    }

    public TimeZone getTimeZone()
    {
        return timeZone;
    }

    public void close()
    {		
    }
}
