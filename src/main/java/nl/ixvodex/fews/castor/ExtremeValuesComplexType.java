package nl.ixvodex.fews.castor;

/**
 * Class ExtremeValuesComplexType.
 */
public class ExtremeValuesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ValidationLimitComplexType _hardMax;

    private nl.ixvodex.fews.castor.ValidationLimitComplexType _hardMin;

    private nl.ixvodex.fews.castor.ValidationLimitComplexType _softMax;

    private nl.ixvodex.fews.castor.ValidationLimitComplexType _softMin;

    private java.lang.String _locationId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExtremeValuesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ExtremeValuesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'hardMax'.
     * 
     * @return the value of field 'HardMax'.
     */
    public nl.ixvodex.fews.castor.ValidationLimitComplexType getHardMax(
    ) {
        return this._hardMax;
    }

    /**
     * Returns the value of field 'hardMin'.
     * 
     * @return the value of field 'HardMin'.
     */
    public nl.ixvodex.fews.castor.ValidationLimitComplexType getHardMin(
    ) {
        return this._hardMin;
    }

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
     * Returns the value of field 'softMax'.
     * 
     * @return the value of field 'SoftMax'.
     */
    public nl.ixvodex.fews.castor.ValidationLimitComplexType getSoftMax(
    ) {
        return this._softMax;
    }

    /**
     * Returns the value of field 'softMin'.
     * 
     * @return the value of field 'SoftMin'.
     */
    public nl.ixvodex.fews.castor.ValidationLimitComplexType getSoftMin(
    ) {
        return this._softMin;
    }

    /**
     * Sets the value of field 'hardMax'.
     * 
     * @param hardMax the value of field 'hardMax'.
     */
    public void setHardMax(
            final nl.ixvodex.fews.castor.ValidationLimitComplexType hardMax) {
        this._hardMax = hardMax;
    }

    /**
     * Sets the value of field 'hardMin'.
     * 
     * @param hardMin the value of field 'hardMin'.
     */
    public void setHardMin(
            final nl.ixvodex.fews.castor.ValidationLimitComplexType hardMin) {
        this._hardMin = hardMin;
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
     * Sets the value of field 'softMax'.
     * 
     * @param softMax the value of field 'softMax'.
     */
    public void setSoftMax(
            final nl.ixvodex.fews.castor.ValidationLimitComplexType softMax) {
        this._softMax = softMax;
    }

    /**
     * Sets the value of field 'softMin'.
     * 
     * @param softMin the value of field 'softMin'.
     */
    public void setSoftMin(
            final nl.ixvodex.fews.castor.ValidationLimitComplexType softMin) {
        this._softMin = softMin;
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
