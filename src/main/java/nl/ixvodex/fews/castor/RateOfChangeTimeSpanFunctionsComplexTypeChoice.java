package nl.ixvodex.fews.castor;

/**
 * Class RateOfChangeTimeSpanFunctionsComplexTypeChoice.
 */
public class RateOfChangeTimeSpanFunctionsComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RateOfChangeValidationLimitFunctionComplexType _rateOfRiseFallSame;

    private nl.ixvodex.fews.castor.RateofRiseFallDifferentFunctionComplexType _rateofRiseFallDifferent;


      //----------------/
     //- Constructors -/
    //----------------/

    public RateOfChangeTimeSpanFunctionsComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.RateOfChangeTimeSpanFunctionsComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'rateOfRiseFallSame'.
     * 
     * @return the value of field 'RateOfRiseFallSame'.
     */
    public nl.ixvodex.fews.castor.RateOfChangeValidationLimitFunctionComplexType getRateOfRiseFallSame(
    ) {
        return this._rateOfRiseFallSame;
    }

    /**
     * Returns the value of field 'rateofRiseFallDifferent'.
     * 
     * @return the value of field 'RateofRiseFallDifferent'.
     */
    public nl.ixvodex.fews.castor.RateofRiseFallDifferentFunctionComplexType getRateofRiseFallDifferent(
    ) {
        return this._rateofRiseFallDifferent;
    }

    /**
     * Sets the value of field 'rateOfRiseFallSame'.
     * 
     * @param rateOfRiseFallSame the value of field 'rateOfRiseFallSame'.
     */
    public void setRateOfRiseFallSame(
            final nl.ixvodex.fews.castor.RateOfChangeValidationLimitFunctionComplexType rateOfRiseFallSame) {
        this._rateOfRiseFallSame = rateOfRiseFallSame;
    }

    /**
     * Sets the value of field 'rateofRiseFallDifferent'.
     * 
     * @param rateofRiseFallDifferent the value of field 'rateofRiseFallDifferent'.
     */
    public void setRateofRiseFallDifferent(
            final nl.ixvodex.fews.castor.RateofRiseFallDifferentFunctionComplexType rateofRiseFallDifferent) {
        this._rateofRiseFallDifferent = rateofRiseFallDifferent;
    }

}
