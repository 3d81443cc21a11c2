package nl.ixvodex.fews.castor;

/**
 * Class DeprecatedConversionChoice.
 */
public class DeprecatedConversionChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RatingCurveMappingComplexType _ratingCurve;

    private nl.ixvodex.fews.castor.StageDischargeConversionComplexType _stageDischargeConversion;

    private nl.ixvodex.fews.castor.DischargeStageConversionComplexType _dischargeStageConversion;


      //----------------/
     //- Constructors -/
    //----------------/

    public DeprecatedConversionChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.DeprecatedConversionChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'dischargeStageConversion'.
     * 
     * @return the value of field 'DischargeStageConversion'.
     */
    public nl.ixvodex.fews.castor.DischargeStageConversionComplexType getDischargeStageConversion(
    ) {
        return this._dischargeStageConversion;
    }

    /**
     * Returns the value of field 'ratingCurve'.
     * 
     * @return the value of field 'RatingCurve'.
     */
    public nl.ixvodex.fews.castor.RatingCurveMappingComplexType getRatingCurve(
    ) {
        return this._ratingCurve;
    }

    /**
     * Returns the value of field 'stageDischargeConversion'.
     * 
     * @return the value of field 'StageDischargeConversion'.
     */
    public nl.ixvodex.fews.castor.StageDischargeConversionComplexType getStageDischargeConversion(
    ) {
        return this._stageDischargeConversion;
    }

}
