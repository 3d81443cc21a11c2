package nl.ixvodex.fews.castor;

/**
 * Class SelectNumberedTidalLowsComplexTypeChoice4.
 */
public class SelectNumberedTidalLowsComplexTypeChoice4 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _validDifferenceExceedence;

    /**
     * keeps track of state for field: _validDifferenceExceedence
     */
    private boolean _has_validDifferenceExceedence;

    private java.lang.String _validDifferenceExceedenceAttributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectNumberedTidalLowsComplexTypeChoice4() {
        super();
    } //-- nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice4()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteValidDifferenceExceedence(
    ) {
        this._has_validDifferenceExceedence= false;
    }

    /**
     * Returns the value of field 'validDifferenceExceedence'.
     * 
     * @return the value of field 'ValidDifferenceExceedence'.
     */
    public float getValidDifferenceExceedence(
    ) {
        return this._validDifferenceExceedence;
    }

    /**
     * Returns the value of field 'validDifferenceExceedenceAttributeId'.
     * 
     * @return the value of field 'ValidDifferenceExceedenceAttributeId'.
     */
    public java.lang.String getValidDifferenceExceedenceAttributeId(
    ) {
        return this._validDifferenceExceedenceAttributeId;
    }

    /**
     * Method hasValidDifferenceExceedence.
     * 
     * @return true if at least one ValidDifferenceExceedence has been added
     */
    public boolean hasValidDifferenceExceedence(
    ) {
        return this._has_validDifferenceExceedence;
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
     * Sets the value of field 'validDifferenceExceedence'.
     * 
     * @param validDifferenceExceedence the value of field 'validDifferenceExceedence'.
     */
    public void setValidDifferenceExceedence(
            final float validDifferenceExceedence) {
        this._validDifferenceExceedence = validDifferenceExceedence;
        this._has_validDifferenceExceedence = true;
    }

    /**
     * Sets the value of field 'validDifferenceExceedenceAttributeId'.
     * 
     * @param validDifferenceExceedenceAttributeId the value of field 'validDifferenceExceedenceAttributeId'.
     */
    public void setValidDifferenceExceedenceAttributeId(
            final java.lang.String validDifferenceExceedenceAttributeId) {
        this._validDifferenceExceedenceAttributeId = validDifferenceExceedenceAttributeId;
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
