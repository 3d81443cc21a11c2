package nl.ixvodex.fews.castor;

/**
 * Class ForecastLengthEstimatorComplexTypeChoice.
 */
public class ForecastLengthEstimatorComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexTypeChoiceSequence _forecastLengthEstimatorComplexTypeChoiceSequence;

    private nl.ixvodex.fews.castor.ColdStateTimeComplexType _setColdStateTimeToEarliestNonMissing;


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastLengthEstimatorComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'forecastLengthEstimatorComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'ForecastLengthEstimatorComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexTypeChoiceSequence getForecastLengthEstimatorComplexTypeChoiceSequence(
    ) {
        return this._forecastLengthEstimatorComplexTypeChoiceSequence;
    }

    /**
     * Returns the value of field 'setColdStateTimeToEarliestNonMissing'.
     * 
     * @return the value of field 'SetColdStateTimeToEarliestNonMissing'.
     */
    public nl.ixvodex.fews.castor.ColdStateTimeComplexType getSetColdStateTimeToEarliestNonMissing(
    ) {
        return this._setColdStateTimeToEarliestNonMissing;
    }

}
