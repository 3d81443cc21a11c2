package nl.ixvodex.fews.castor;

/**
 * Class SelectNumberedTidalLowsComplexTypeChoice3.
 */
public class SelectNumberedTidalLowsComplexTypeChoice3 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private long _regressionPeriodInMinutes;

    /**
     * keeps track of state for field: _regressionPeriodInMinutes
     */
    private boolean _has_regressionPeriodInMinutes;

    private java.lang.String _regressionPeriodInMinutesAttributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectNumberedTidalLowsComplexTypeChoice3() {
        super();
    } //-- nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice3()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteRegressionPeriodInMinutes(
    ) {
        this._has_regressionPeriodInMinutes= false;
    }

    /**
     * Returns the value of field 'regressionPeriodInMinutes'.
     * 
     * @return the value of field 'RegressionPeriodInMinutes'.
     */
    public long getRegressionPeriodInMinutes(
    ) {
        return this._regressionPeriodInMinutes;
    }

    /**
     * Returns the value of field 'regressionPeriodInMinutesAttributeId'.
     * 
     * @return the value of field 'RegressionPeriodInMinutesAttributeId'.
     */
    public java.lang.String getRegressionPeriodInMinutesAttributeId(
    ) {
        return this._regressionPeriodInMinutesAttributeId;
    }

    /**
     * Method hasRegressionPeriodInMinutes.
     * 
     * @return true if at least one RegressionPeriodInMinutes has been added
     */
    public boolean hasRegressionPeriodInMinutes(
    ) {
        return this._has_regressionPeriodInMinutes;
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
     * Sets the value of field 'regressionPeriodInMinutes'.
     * 
     * @param regressionPeriodInMinutes the value of field 'regressionPeriodInMinutes'.
     */
    public void setRegressionPeriodInMinutes(
            final long regressionPeriodInMinutes) {
        this._regressionPeriodInMinutes = regressionPeriodInMinutes;
        this._has_regressionPeriodInMinutes = true;
    }

    /**
     * Sets the value of field 'regressionPeriodInMinutesAttributeId'.
     * 
     * @param regressionPeriodInMinutesAttributeId the value of field 'regressionPeriodInMinutesAttributeId'.
     */
    public void setRegressionPeriodInMinutesAttributeId(
            final java.lang.String regressionPeriodInMinutesAttributeId) {
        this._regressionPeriodInMinutesAttributeId = regressionPeriodInMinutesAttributeId;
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
