package nl.ixvodex.fews.castor;

/**
 * Class RateOfChangeComplexType.
 */
public class RateOfChangeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationId;

    private nl.ixvodex.fews.castor.RateOfChangeValidationLimitComplexType _rateOfRiseFallSame;

    private nl.ixvodex.fews.castor.RateofRiseFallDifferentComplexType _rateofRiseFallDifferent;


      //----------------/
     //- Constructors -/
    //----------------/

    public RateOfChangeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.RateOfChangeComplexType()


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
     * Returns the value of field 'rateOfRiseFallSame'.
     * 
     * @return the value of field 'RateOfRiseFallSame'.
     */
    public nl.ixvodex.fews.castor.RateOfChangeValidationLimitComplexType getRateOfRiseFallSame(
    ) {
        return this._rateOfRiseFallSame;
    }

    /**
     * Returns the value of field 'rateofRiseFallDifferent'.
     * 
     * @return the value of field 'RateofRiseFallDifferent'.
     */
    public nl.ixvodex.fews.castor.RateofRiseFallDifferentComplexType getRateofRiseFallDifferent(
    ) {
        return this._rateofRiseFallDifferent;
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
     * Sets the value of field 'rateOfRiseFallSame'.
     * 
     * @param rateOfRiseFallSame the value of field 'rateOfRiseFallSame'.
     */
    public void setRateOfRiseFallSame(
            final nl.ixvodex.fews.castor.RateOfChangeValidationLimitComplexType rateOfRiseFallSame) {
        this._rateOfRiseFallSame = rateOfRiseFallSame;
    }

    /**
     * Sets the value of field 'rateofRiseFallDifferent'.
     * 
     * @param rateofRiseFallDifferent the value of field 'rateofRiseFallDifferent'.
     */
    public void setRateofRiseFallDifferent(
            final nl.ixvodex.fews.castor.RateofRiseFallDifferentComplexType rateofRiseFallDifferent) {
        this._rateofRiseFallDifferent = rateofRiseFallDifferent;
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
