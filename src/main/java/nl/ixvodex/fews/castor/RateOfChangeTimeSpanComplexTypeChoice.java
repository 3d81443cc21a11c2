package nl.ixvodex.fews.castor;

/**
 * Class RateOfChangeTimeSpanComplexTypeChoice.
 */
public class RateOfChangeTimeSpanComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RateOfChangeValidationLimitComplexType _rateOfRiseFallSame;

    private nl.ixvodex.fews.castor.RateofRiseFallDifferentComplexType _rateofRiseFallDifferent;


      //----------------/
     //- Constructors -/
    //----------------/

    public RateOfChangeTimeSpanComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.RateOfChangeTimeSpanComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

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

}
