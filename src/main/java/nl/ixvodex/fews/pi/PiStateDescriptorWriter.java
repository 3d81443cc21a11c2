/*
 * Builds a StateComplexType in memory and marshals it to a UTF-8 XML file under the root element
 * State when close is called. The constructor opens the output file at once, which creates or
 * truncates it, and starts the document with a zero time zone offset. writeId, writeDateTime and
 * writeStateLocation fill in the document and must all be called before close, which writes the
 * file once and closes the writer.
 */
package nl.ixvodex.fews.pi;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.pi.DateTimeComplexType;
import nl.ixvodex.fews.castor.pi.StateComplexType;
import nl.ixvodex.fews.castor.pi.StateReadWriteDirectoryComplexType;
import nl.ixvodex.fews.castor.pi.types.StateReadWriteDirectoryComplexTypeTypeType;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.variables.PropertyVariables;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

public class PiStateDescriptorWriter
{
    private File file;    
    private StateComplexType stateComplexType;
    /**
     * Opened in the constructor and closed only by close.
     */
    private Writer writer;
    private final PropertyVariables variables;

    public PiStateDescriptorWriter( File file ) throws PiIoException
    {
        this.file = file;
        try
        {
            writer = new BufferedWriter( new OutputStreamWriter(new FileOutputStream(this.file), "UTF-8" ));                		
        }
        catch (IOException e)
        {
            throw new PiIoException("Can not create" + file, e);
        }

        stateComplexType = new StateComplexType();
        // The offset starts at 0 hours, which matches the GMT used by the one-argument
        // writeDateTime.
        stateComplexType.setTimeZone(0.);
        if(PropertyVariables.isInitialized()) {
        	variables = PropertyVariables.getInstance();
        } else {
        	variables = null;
        }        
    }
    
    public void writeStateLocation( StateLocation stateLocation )
    {
        StateReadWriteDirectoryComplexType stateLoc = new StateReadWriteDirectoryComplexType();
        // Only the paths of the read and write locations are stored, as strings.
        stateLoc.setWriteLocation(stateLocation.getWriteLocation().getPath());
        stateLoc.setReadLocation(stateLocation.getReadLocation().getPath());
        stateLoc.setType(StateReadWriteDirectoryComplexTypeTypeType.valueOf(stateLocation.getType()));

        // Each call appends one more location; duplicates are not checked.
        stateComplexType.addStateLoc(stateLoc);
    }
    
    public void writeDateTime( long dateTime, TimeZone timeZone )
    {
    	// Only fixed-offset zones are accepted, and a zone with daylight saving throws before the
    	// document changes. For example, a raw offset of 3,600,000 ms is stored as 1.0 hours.
    	if( timeZone.useDaylightTime() )
    		throw new IllegalArgumentException("TimeZones with daylight saving times is not supported");
    	// raw offset in milliseconds converted to hours
    	stateComplexType.setTimeZone( timeZone.getRawOffset() / 3.6E06 );
    	// The date and time are written in the same zone whose offset was just stored.
    	stateComplexType.setDateTime( PiCastorUtils.createPiDateTime(dateTime,timeZone));
    }

    public void writeDateTime( long dataTime )
    {
    	// Writes the time in GMT and leaves the time zone field as it was: 0 by default, or
    	// whatever an earlier two-argument call stored.
    	DateTimeComplexType castorDateTime = PiCastorUtils.createPiDateTime(dataTime,DateUtils.GMT);
    	stateComplexType.setDateTime( castorDateTime );
    }
    

    public void close() throws PiIoException
    {
        try
        {
            try
            {
                Marshaller marshaller = new Marshaller(writer);
                marshaller.setRootElement( "State" );     
                // When the PI_SCHEMALOCATION property is available, the schema location uses its
                // URL with the state schema file name appended; otherwise a fixed location is
                // used.
                if(variables != null && variables.containsKey("PI_SCHEMALOCATION")) {
                	marshaller.setSchemaLocation("http://www.ixvodex.nl/fews/PI " + variables.getURL("PI_SCHEMALOCATION") + "pi_state.xsd");
                } else {                
                	marshaller.setSchemaLocation("http://www.ixvodex.nl/fews/PI http://fews.ixvodex.nl/schemas/version1.0/pi-schemas/pi_state.xsd");
                }
                marshaller.marshal( stateComplexType );
            }
            finally
            {
                // The writer is closed even when marshalling fails, so the file handle is released
                // in every case.
                writer.close();
            }
        }
        catch( MarshalException e )
        {
            // Each failure is rethrown with only the exception's class name as the message, and
            // the original exception is kept as the cause.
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

    public void writeId( String id )
    {
        stateComplexType.setStateId(id);        
    }
}
