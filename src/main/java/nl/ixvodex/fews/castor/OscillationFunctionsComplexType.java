package nl.ixvodex.fews.castor;

/**
 * Class OscillationFunctionsComplexType.
 */
public class OscillationFunctionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ExtremeValuesValidationLimitFunctionComplexType _maxPeriod;

    private nl.ixvodex.fews.castor.ExtremeValuesValidationLimitFunctionComplexType _minDifference;

    private nl.ixvodex.fews.castor.ExtremeValuesValidationLimitFunctionComplexType _minOscillations;

    private nl.ixvodex.fews.castor.types.FlagEnumStringType _validationFlag;


      //----------------/
     //- Constructors -/
    //----------------/

    public OscillationFunctionsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.OscillationFunctionsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'maxPeriod'.
     * 
     * @return the value of field 'MaxPeriod'.
     */
    public nl.ixvodex.fews.castor.ExtremeValuesValidationLimitFunctionComplexType getMaxPeriod(
    ) {
        return this._maxPeriod;
    }

    /**
     * Returns the value of field 'minDifference'.
     * 
     * @return the value of field 'MinDifference'.
     */
    public nl.ixvodex.fews.castor.ExtremeValuesValidationLimitFunctionComplexType getMinDifference(
    ) {
        return this._minDifference;
    }

    /**
     * Returns the value of field 'minOscillations'.
     * 
     * @return the value of field 'MinOscillations'.
     */
    public nl.ixvodex.fews.castor.ExtremeValuesValidationLimitFunctionComplexType getMinOscillations(
    ) {
        return this._minOscillations;
    }

    /**
     * Returns the value of field 'validationFlag'.
     * 
     * @return the value of field 'ValidationFlag'.
     */
    public nl.ixvodex.fews.castor.types.FlagEnumStringType getValidationFlag(
    ) {
        return this._validationFlag;
    }

    /**
     * Sets the value of field 'maxPeriod'.
     * 
     * @param maxPeriod the value of field 'maxPeriod'.
     */
    public void setMaxPeriod(
            final nl.ixvodex.fews.castor.ExtremeValuesValidationLimitFunctionComplexType maxPeriod) {
        this._maxPeriod = maxPeriod;
    }

    /**
     * Sets the value of field 'minDifference'.
     * 
     * @param minDifference the value of field 'minDifference'.
     */
    public void setMinDifference(
            final nl.ixvodex.fews.castor.ExtremeValuesValidationLimitFunctionComplexType minDifference) {
        this._minDifference = minDifference;
    }

    /**
     * Sets the value of field 'minOscillations'.
     * 
     * @param minOscillations the value of field 'minOscillations'.
     */
    public void setMinOscillations(
            final nl.ixvodex.fews.castor.ExtremeValuesValidationLimitFunctionComplexType minOscillations) {
        this._minOscillations = minOscillations;
    }

    /**
     * Sets the value of field 'validationFlag'.
     * 
     * @param validationFlag the value of field 'validationFlag'.
     */
    public void setValidationFlag(
            final nl.ixvodex.fews.castor.types.FlagEnumStringType validationFlag) {
        this._validationFlag = validationFlag;
    }

}
