/*
 * Holds one key/value pair of strings and binds it to XML through Castor. The setters fill it, and
 * validate or isValid check it against the rules in StringPropertyComplexTypeDescriptor. marshal
 * writes it out, and the static unmarshal method builds one from a Reader.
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

public class StringPropertyComplexType implements java.io.Serializable {


    private String _key;


    private String _value;
    
    
    public String getKey( ) {
        return ( this._key );
    }
    
    public String getValue( ) {
        return ( this._value );
    }
    
    /**
     * Turns a ValidationException from validate into false, for example when key is still null;
     * any other exception still propagates.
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
    
    /**
     * Hands this object to Castor's static Marshaller, which writes key and value as the
     * descriptor maps them; it can fail with ValidationException.
     */
    public void marshal( final Writer out )
    throws MarshalException, ValidationException {
        Marshaller.marshal( this, out );
    }
    
    public void marshal( final ContentHandler handler )
    throws IOException, MarshalException, ValidationException {
        Marshaller.marshal( this, handler );
    }
    
    public void setKey( final String key ) {
        this._key = key;
    }
    
    public void setValue( final String value ) {
        this._value = value;
    }

    /**
     * The cast is needed because Unmarshaller.unmarshal returns Object.
     */
    public static nl.ixvodex.fews.castor.archive.StringPropertyComplexType unmarshalStringPropertyComplexType( 
            final java.io.Reader reader )
    throws MarshalException, ValidationException {
        
            return ( nl.ixvodex.fews.castor.archive.StringPropertyComplexType ) Unmarshaller.unmarshal( nl.ixvodex.fews.castor.archive.StringPropertyComplexType.class, reader );
    
        }
    
    public void validate( )
    throws ValidationException {
        // A fresh Validator is created per call, so no validation state is kept on the object
        // between calls.
        final Validator validator = new Validator( );
        validator.validate( this );
    }
    
}
