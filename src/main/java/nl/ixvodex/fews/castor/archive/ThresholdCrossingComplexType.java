/*
 * Holds one threshold crossing, made of a threshold id and a float value, and binds it to XML
 * through Castor using ThresholdCrossingComplexTypeDescriptor. A primitive float cannot be null,
 * so the _has_value flag records whether setValue has ever run. That flag is passed to the
 * descriptor's handler through hasValue.
 */
package nl.ixvodex.fews.castor.archive;

import java.io.IOException;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class ThresholdCrossingComplexType 
implements java.io.Serializable {


    private String _thresholdId;


    private float _value;


    /**
     * False until setValue is called; nothing in this class sets it back to false.
     */
    private boolean _has_value;
    
    
    public String getThresholdId( ) {
        return ( this._thresholdId );
    }
    
    public float getValue( ) {
        return ( this._value );
    }
    
    /**
     * A new instance reports false here while getValue returns 0.0.
     */
    public boolean hasValue( ) {
        return ( this._has_value );
    }
    
    /**
     * Returns false instead of throwing, for example when the id is empty or longer than 64
     * characters.
     */
    public boolean isValid( ) {
        try {
            validate( );
        }
        catch( ValidationException vex ) {
            return ( false );
        }
    
        return ( true );
    }
    
    public void marshal( final Writer out )
    throws MarshalException, ValidationException {
        Marshaller.marshal( this, out );
    }
    
    public void marshal( final ContentHandler handler )
    throws IOException, MarshalException, ValidationException {
        Marshaller.marshal( this, handler );
    }
    
    public void setThresholdId( final String thresholdId ) {
        this._thresholdId = thresholdId;
    }
    
    /**
     * Setting 0.0 still marks the value present, so afterwards hasValue returns true.
     */
    public void setValue( final float value ) {
        this._value = value;
        this._has_value = true;
    }

    public static ThresholdCrossingComplexType unmarshalThresholdCrossingComplexType( 
            final java.io.Reader reader )
    throws MarshalException, ValidationException {
        
        return ( nl.ixvodex.fews.castor.archive.ThresholdCrossingComplexType ) 
                Unmarshaller.unmarshal( nl.ixvodex.fews.castor.archive.ThresholdCrossingComplexType.class, reader );

    }
    
    public void validate( )
    throws ValidationException {
        final Validator validator = new Validator( );
        validator.validate( this );
    }
    
}
