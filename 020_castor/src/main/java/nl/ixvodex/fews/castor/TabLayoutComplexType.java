package nl.ixvodex.fews.castor;

/**
 * Class TabLayoutComplexType.
 */
public class TabLayoutComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.LocationOrientationSimpleType _locationOrientation;

    private boolean _showOriginalValues;

    /**
     * keeps track of state for field: _showOriginalValues
     */
    private boolean _has_showOriginalValues;


      //----------------/
     //- Constructors -/
    //----------------/

    public TabLayoutComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TabLayoutComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteShowOriginalValues(
    ) {
        this._has_showOriginalValues= false;
    }

    /**
     * Returns the value of field 'locationOrientation'.
     * 
     * @return the value of field 'LocationOrientation'.
     */
    public nl.ixvodex.fews.castor.types.LocationOrientationSimpleType getLocationOrientation(
    ) {
        return this._locationOrientation;
    }

    /**
     * Returns the value of field 'showOriginalValues'.
     * 
     * @return the value of field 'ShowOriginalValues'.
     */
    public boolean getShowOriginalValues(
    ) {
        return this._showOriginalValues;
    }

    /**
     * Method hasShowOriginalValues.
     * 
     * @return true if at least one ShowOriginalValues has been added
     */
    public boolean hasShowOriginalValues(
    ) {
        return this._has_showOriginalValues;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Sets the value of field 'locationOrientation'.
     * 
     * @param locationOrientation the value of field 'locationOrientation'.
     */
    public void setLocationOrientation(
            final nl.ixvodex.fews.castor.types.LocationOrientationSimpleType locationOrientation) {
        this._locationOrientation = locationOrientation;
    }

    /**
     * Sets the value of field 'showOriginalValues'.
     * 
     * @param showOriginalValues the value of field 'showOriginalValues'.
     */
    public void setShowOriginalValues(
            final boolean showOriginalValues) {
        this._showOriginalValues = showOriginalValues;
        this._has_showOriginalValues = true;
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
