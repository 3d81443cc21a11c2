package nl.ixvodex.fews.castor;

/**
 * Class ThresholdCrossingAttributesComplexType.
 */
public class ThresholdCrossingAttributesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _leadTimeAttributeId;

    private java.lang.String _valueAttributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdCrossingAttributesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ThresholdCrossingAttributesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'leadTimeAttributeId'.
     * 
     * @return the value of field 'LeadTimeAttributeId'.
     */
    public java.lang.String getLeadTimeAttributeId(
    ) {
        return this._leadTimeAttributeId;
    }

    /**
     * Returns the value of field 'valueAttributeId'.
     * 
     * @return the value of field 'ValueAttributeId'.
     */
    public java.lang.String getValueAttributeId(
    ) {
        return this._valueAttributeId;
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
     * Sets the value of field 'leadTimeAttributeId'.
     * 
     * @param leadTimeAttributeId the value of field 'leadTimeAttributeId'.
     */
    public void setLeadTimeAttributeId(
            final java.lang.String leadTimeAttributeId) {
        this._leadTimeAttributeId = leadTimeAttributeId;
    }

    /**
     * Sets the value of field 'valueAttributeId'.
     * 
     * @param valueAttributeId the value of field 'valueAttributeId'.
     */
    public void setValueAttributeId(
            final java.lang.String valueAttributeId) {
        this._valueAttributeId = valueAttributeId;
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
