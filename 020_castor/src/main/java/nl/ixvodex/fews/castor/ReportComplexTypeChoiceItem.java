package nl.ixvodex.fews.castor;

/**
 * Class ReportComplexTypeChoiceItem.
 */
public class ReportComplexTypeChoiceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationId;

    private java.lang.String _locationSetId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportComplexTypeChoiceItem() {
        super();
    } //-- nl.ixvodex.fews.castor.ReportComplexTypeChoiceItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'locationId'.
     * 
     * @return the value of field 'LocationId'.
     */
    public java.lang.String getLocationId(
    ) {
        return this._locationId;
    }

    /**
     * Returns the value of field 'locationSetId'.
     * 
     * @return the value of field 'LocationSetId'.
     */
    public java.lang.String getLocationSetId(
    ) {
        return this._locationSetId;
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
     * Sets the value of field 'locationId'.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(
            final java.lang.String locationId) {
        this._locationId = locationId;
    }

    /**
     * Sets the value of field 'locationSetId'.
     * 
     * @param locationSetId the value of field 'locationSetId'.
     */
    public void setLocationSetId(
            final java.lang.String locationSetId) {
        this._locationSetId = locationSetId;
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
