/*
 * Holds two URL strings, a catalogue URL and a file server URL, and binds them to XML through
 * Castor under the rules in ThreddsCatalogueGroupDescriptor. The setters fill it, and validate or
 * isValid check that both are present. marshal writes it, and the static method reads one back
 * from a Reader.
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

public class ThreddsCatalogueGroup implements java.io.Serializable {


    /**
     * Spelled with a single d; the descriptor maps it to the element thredsCatalogueURL, so
     * renaming it means changing that descriptor as well.
     */
    private String _thredsCatalogueURL;


    private String _threddsFileServerURL;
    
    
    public String getThreddsFileServerURL( ) {
        return ( this._threddsFileServerURL );
    }
    
    public String getThredsCatalogueURL( ) {
        return ( this._thredsCatalogueURL );
    }
    
    /**
     * Returns false instead of throwing when a required URL is missing; other exceptions still
     * pass through.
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
    
    public void setThreddsFileServerURL( final String threddsFileServerURL ) {
        this._threddsFileServerURL = threddsFileServerURL;
    }
    
    public void setThredsCatalogueURL( final String thredsCatalogueURL ) {
        this._thredsCatalogueURL = thredsCatalogueURL;
    }

    public static nl.ixvodex.fews.castor.archive.ThreddsCatalogueGroup unmarshalThreddsCatalogueGroup( 
            final java.io.Reader reader )
    throws MarshalException, ValidationException {

        // The cast is needed because Unmarshaller.unmarshal returns Object.
        return ( nl.ixvodex.fews.castor.archive.ThreddsCatalogueGroup ) Unmarshaller.unmarshal( 
                nl.ixvodex.fews.castor.archive.ThreddsCatalogueGroup.class, reader);
    
    }

    /**
     * Each call builds a new Validator, which checks both URLs through the descriptor's field
     * validators.
     */
    public void validate( )
    throws ValidationException {
        final Validator validator = new Validator( );
        validator.validate( this );
    }
    
}
