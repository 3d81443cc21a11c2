package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class GeoDatumChoice.
 */
@SuppressWarnings("all")
public class GeoDatumChoice implements Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Geographic datum
     */
    private String _geoDatum;

    /**
     * Keeps track of state for field: _projectionFileAvailable
     */
    private boolean _has_projectionFileAvailable;

    /**
     * Whether a projection file is available
     */
    private boolean _projectionFileAvailable;


      //----------------/
     //- Constructors -/
    //----------------/

    public GeoDatumChoice() {
        // No field is set initially. projectionFileAvailable reads false, and
        // hasProjectionFileAvailable also returns false.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'geoDatum'.
     * 
     * @return the value of field 'geoDatum'.
     */
    public String getGeoDatum()
    {
        return this._geoDatum;
    } //-- java.lang.String getGeoDatum() 

    /**
     * Returns the value of field 'projectionFileAvailable'.
     * 
     * @return the value of field 'projectionFileAvailable'.
     */
    public boolean getProjectionFileAvailable()
    {
        // This returns false both when the value was set to false and when it was never set. Use
        // hasProjectionFileAvailable to tell these apart.
        return this._projectionFileAvailable;
    } //-- boolean getProjectionFileAvailable() 

    /**
     * Method hasProjectionFileAvailable.
     * 
     * @return true if the field 'projectionFileAvailable' has
     * been set
     */
    public boolean hasProjectionFileAvailable()
    {
        // The descriptor's required-primitive handler uses this flag to decide whether the boolean
        // element is present.
        return this._has_projectionFileAvailable;
    } //-- boolean hasProjectionFileAvailable() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // Only ValidationException becomes false. Other exceptions propagate.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(final Writer out)
    throws MarshalException, ValidationException
    {
        // This is declared to throw ValidationException, so an object that breaks the schema rules
        // can fail here instead of being written.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final ContentHandler handler)
    throws IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'geoDatum'.
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(final String geoDatum)
    {
        this._geoDatum = geoDatum;
    } //-- void setGeoDatum(java.lang.String) 

    /**
     * Sets the value of field 'projectionFileAvailable'.
     * 
     * @param projectionFileAvailable the value of field
     * 'projectionFileAvailable'.
     */
    public void setProjectionFileAvailable(final boolean projectionFileAvailable)
    {
        // Every call marks the field as present, including a call with false. No method in this
        // class resets the flag.
        this._projectionFileAvailable = projectionFileAvailable;
        this._has_projectionFileAvailable = true;
    } //-- void setProjectionFileAvailable(boolean) 

    /**
     * Method unmarshalGeoDatumChoice
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if unmarshaling
     * fails
     * @throws org.exolab.castor.xml.ValidationException if the
     * object is an invalid instance according to the schema
     * @return the unmarshaled GeoDatumChoice
     */
    public static GeoDatumChoice unmarshalGeoDatumChoice(final Reader reader)
    throws MarshalException, ValidationException
    {
        // Castor creates the instance and fills it from the XML read from the reader.
        return (GeoDatumChoice) Unmarshaller.unmarshal(GeoDatumChoice.class, reader);
    } //-- GeoDatumChoice unmarshalGeoDatumChoice(java.io.Reader) 

    /**
     * Method validate
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws ValidationException
    {
        // This checks the object against the validators in GeoDatumChoiceDescriptor.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
