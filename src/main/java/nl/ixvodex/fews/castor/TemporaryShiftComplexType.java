package nl.ixvodex.fews.castor;

/**
 * Class TemporaryShiftComplexType.
 */
public class TemporaryShiftComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _comment;

    private java.lang.String _label;

    private java.lang.String _locationId;

    private nl.ixvodex.fews.castor.ValidationLimitComplexType _rateOfTemporaryShift;

    private nl.ixvodex.fews.castor.ValidationLimitComplexType _temporaryShiftPeriod;

    private nl.ixvodex.fews.castor.types.ValidationRuleFlagEnumStringType _validationFlag;


      //----------------/
     //- Constructors -/
    //----------------/

    public TemporaryShiftComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TemporaryShiftComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'comment'.
     * 
     * @return the value of field 'Comment'.
     */
    public java.lang.String getComment(
    ) {
        return this._comment;
    }

    /**
     * Returns the value of field 'label'.
     * 
     * @return the value of field 'Label'.
     */
    public java.lang.String getLabel(
    ) {
        return this._label;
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
     * Returns the value of field 'rateOfTemporaryShift'.
     * 
     * @return the value of field 'RateOfTemporaryShift'.
     */
    public nl.ixvodex.fews.castor.ValidationLimitComplexType getRateOfTemporaryShift(
    ) {
        return this._rateOfTemporaryShift;
    }

    /**
     * Returns the value of field 'temporaryShiftPeriod'.
     * 
     * @return the value of field 'TemporaryShiftPeriod'.
     */
    public nl.ixvodex.fews.castor.ValidationLimitComplexType getTemporaryShiftPeriod(
    ) {
        return this._temporaryShiftPeriod;
    }

    /**
     * Returns the value of field 'validationFlag'.
     * 
     * @return the value of field 'ValidationFlag'.
     */
    public nl.ixvodex.fews.castor.types.ValidationRuleFlagEnumStringType getValidationFlag(
    ) {
        return this._validationFlag;
    }

    /**
     * Sets the value of field 'comment'.
     * 
     * @param comment the value of field 'comment'.
     */
    public void setComment(
            final java.lang.String comment) {
        this._comment = comment;
    }

    /**
     * Sets the value of field 'label'.
     * 
     * @param label the value of field 'label'.
     */
    public void setLabel(
            final java.lang.String label) {
        this._label = label;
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
     * Sets the value of field 'rateOfTemporaryShift'.
     * 
     * @param rateOfTemporaryShift the value of field 'rateOfTemporaryShift'.
     */
    public void setRateOfTemporaryShift(
            final nl.ixvodex.fews.castor.ValidationLimitComplexType rateOfTemporaryShift) {
        this._rateOfTemporaryShift = rateOfTemporaryShift;
    }

    /**
     * Sets the value of field 'temporaryShiftPeriod'.
     * 
     * @param temporaryShiftPeriod the value of field 'temporaryShiftPeriod'.
     */
    public void setTemporaryShiftPeriod(
            final nl.ixvodex.fews.castor.ValidationLimitComplexType temporaryShiftPeriod) {
        this._temporaryShiftPeriod = temporaryShiftPeriod;
    }

    /**
     * Sets the value of field 'validationFlag'.
     * 
     * @param validationFlag the value of field 'validationFlag'.
     */
    public void setValidationFlag(
            final nl.ixvodex.fews.castor.types.ValidationRuleFlagEnumStringType validationFlag) {
        this._validationFlag = validationFlag;
    }

}
