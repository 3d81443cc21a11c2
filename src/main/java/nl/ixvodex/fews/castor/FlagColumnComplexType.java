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
 * Class FlagColumnComplexType.
 */
@SuppressWarnings("serial")
public class FlagColumnComplexType extends nl.ixvodex.fews.castor.ColumnComplexType
implements Serializable {


      // ------------------
      // ---- members -----
      // ------------------

    private String _locationId;

    private String _parameterId;


      //----------------/
     //- Constructors -/
    //----------------/

    public FlagColumnComplexType() {
        // The inherited column fields are set up by the ColumnComplexType constructor. locationId
        // and parameterId start as null.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'locationId'.
     * 
     * @return the value of field 'LocationId'.
     */
    public String getLocationId(
    ) {
        return this._locationId;
    } //-- String getLocationId() 

    /**
     * Returns the value of field 'parameterId'.
     * 
     * @return the value of field 'ParameterId'.
     */
    public String getParameterId(
    ) {
        return this._parameterId;
    } //-- String getParameterId() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    @Override
    public boolean isValid(
    ) {
        try {
            // Calls the overriding validate(), so a failure in the inherited fields or in
            // locationId or parameterId gives false. The exception message is dropped.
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
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override
    public void marshal(final Writer out)
    throws MarshalException, ValidationException {
        // Writes the inherited column fields plus the locationId and parameterId attributes, as
        // laid out by FlagColumnComplexTypeDescriptor.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    @Override
    public void marshal(final ContentHandler handler)
    throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'locationId'.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(
            final String locationId) {
        this._locationId = locationId;
    } //-- void setLocationId(String) 

    /**
     * Sets the value of field 'parameterId'.
     * 
     * @param parameterId the value of field 'parameterId'.
     */
    public void setParameterId(
            final String parameterId) {
        this._parameterId = parameterId;
    } //-- void setParameterId(String) 

    /**
     * Method unmarshalFlagColumnComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled FlagColumnComplexType
     */
    public static FlagColumnComplexType unmarshalFlagColumnComplexType(
            final Reader reader)
    throws MarshalException, ValidationException {
        // The cast holds because Castor instantiates the class passed as the first argument.
        return (FlagColumnComplexType) Unmarshaller.unmarshal(FlagColumnComplexType.class, reader);
    } //-- FlagColumnComplexType unmarshalFlagColumnComplexType(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override
    public void validate(
    )
    throws ValidationException {
        // Checked against FlagColumnComplexTypeDescriptor. There, neither attribute is marked
        // required, and both keep their whitespace.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
