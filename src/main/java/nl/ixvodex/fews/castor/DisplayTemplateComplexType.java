package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.DisplayNameStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class DisplayTemplateComplexType.
 * 
 */
public class DisplayTemplateComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id
     */
    private String _id;

    /**
     * Field _showLocationName
     */
    private DisplayNameStringType _showLocationName;

    /**
     * Field _showParameterName
     */
    private DisplayNameStringType _showParameterName;

    /**
     * Field _locationAttributes
     */
    private LocationAttributesComplexType _locationAttributes;


    //----------------/
    //- Constructors -/
    //----------------/

    public DisplayTemplateComplexType() {
        // Serializable value holder. All four fields start null, and every setter accepts null
        // without checks.
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public String getId()     {
        return this._id;
    }

    /**
     * Returns the value of field 'locationAttributes'.
     * 
     * @return the value of field 'LocationAttributes'.
     */
    public LocationAttributesComplexType getLocationAttributes()     {
        return this._locationAttributes;
    }

    /**
     * Returns the value of field 'showLocationName'.
     * 
     * @return the value of field 'ShowLocationName'.
     */
    public DisplayNameStringType getShowLocationName()     {
        return this._showLocationName;
    }

    /**
     * Returns the value of field 'showParameterName'.
     * 
     * @return the value of field 'ShowParameterName'.
     */
    public DisplayNameStringType getShowParameterName()     {
        return this._showParameterName;
    }

    /**
     * Method isValid
     */
    public boolean isValid()     {
        // The ValidationException is caught and reduced to false, so the reason is lost. Call
        // validate() directly to see which rule failed.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The method declares ValidationException, so marshalling can fail on an object that
        // breaks the mapped rules, not only on write errors.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same behavior as the Writer variant, but the output goes to SAX events.
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(String id)     {
        this._id = id;
    }

    /**
     * Sets the value of field 'locationAttributes'.
     * 
     * @param locationAttributes the value of field
     * 'locationAttributes'.
     */
    public void setLocationAttributes(LocationAttributesComplexType locationAttributes)     {
        this._locationAttributes = locationAttributes;
    }

    /**
     * Sets the value of field 'showLocationName'.
     * 
     * @param showLocationName the value of field 'showLocationName'
     */
    public void setShowLocationName(DisplayNameStringType showLocationName)     {
        this._showLocationName = showLocationName;
    }

    /**
     * Sets the value of field 'showParameterName'.
     * 
     * @param showParameterName the value of field
     * 'showParameterName'.
     */
    public void setShowParameterName(DisplayNameStringType showParameterName)     {
        this._showParameterName = showParameterName;
    }

    /**
     * Method unmarshalDisplayTemplateComplexType
     * 
     * @param reader
     */
    public static DisplayTemplateComplexType unmarshalDisplayTemplateComplexType(java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast relies on Unmarshaller building an instance of the requested class. A reader
        // whose root does not map to it fails with a MarshalException or ValidationException.
        return (DisplayTemplateComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DisplayTemplateComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on every call, so no state is carried between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
