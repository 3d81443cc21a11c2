package nl.ixvodex.fews.castor;

/**
 * Class SoftLimitsComplexType.
 */
public class SoftLimitsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _maximumValue;

    private java.lang.String _minimumValue;


      //----------------/
     //- Constructors -/
    //----------------/

    public SoftLimitsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SoftLimitsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'maximumValue'.
     * 
     * @return the value of field 'MaximumValue'.
     */
    public java.lang.String getMaximumValue(
    ) {
        return this._maximumValue;
    }

    /**
     * Returns the value of field 'minimumValue'.
     * 
     * @return the value of field 'MinimumValue'.
     */
    public java.lang.String getMinimumValue(
    ) {
        return this._minimumValue;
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
     * Sets the value of field 'maximumValue'.
     * 
     * @param maximumValue the value of field 'maximumValue'.
     */
    public void setMaximumValue(
            final java.lang.String maximumValue) {
        this._maximumValue = maximumValue;
    }

    /**
     * Sets the value of field 'minimumValue'.
     * 
     * @param minimumValue the value of field 'minimumValue'.
     */
    public void setMinimumValue(
            final java.lang.String minimumValue) {
        this._minimumValue = minimumValue;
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
