package nl.ixvodex.fews.castor;

/**
 * Class ReportComplexTypeChoice2Item.
 */
public class ReportComplexTypeChoice2Item implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _parentLocationId;

    private java.lang.String _parentLocationSetId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportComplexTypeChoice2Item() {
        super();
    } //-- nl.ixvodex.fews.castor.ReportComplexTypeChoice2Item()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'parentLocationId'.
     * 
     * @return the value of field 'ParentLocationId'.
     */
    public java.lang.String getParentLocationId(
    ) {
        return this._parentLocationId;
    }

    /**
     * Returns the value of field 'parentLocationSetId'.
     * 
     * @return the value of field 'ParentLocationSetId'.
     */
    public java.lang.String getParentLocationSetId(
    ) {
        return this._parentLocationSetId;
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
     * Sets the value of field 'parentLocationId'.
     * 
     * @param parentLocationId the value of field 'parentLocationId'.
     */
    public void setParentLocationId(
            final java.lang.String parentLocationId) {
        this._parentLocationId = parentLocationId;
    }

    /**
     * Sets the value of field 'parentLocationSetId'.
     * 
     * @param parentLocationSetId the value of field 'parentLocationSetId'.
     */
    public void setParentLocationSetId(
            final java.lang.String parentLocationSetId) {
        this._parentLocationSetId = parentLocationSetId;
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
