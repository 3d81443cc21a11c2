package nl.ixvodex.fews.castor;

/**
 * Class StageDischargeRatingCurveComplexType.
 */
public class StageDischargeRatingCurveComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RatingCurveComplexType _ratingCurve;

    private nl.ixvodex.fews.castor.StageDischargeRatingCurveComplexTypeChoice _stageDischargeRatingCurveComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public StageDischargeRatingCurveComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StageDischargeRatingCurveComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'ratingCurve'.
     * 
     * @return the value of field 'RatingCurve'.
     */
    public nl.ixvodex.fews.castor.RatingCurveComplexType getRatingCurve(
    ) {
        return this._ratingCurve;
    }

    /**
     * Returns the value of field 'stageDischargeRatingCurveComplexTypeChoice'.
     * 
     * @return the value of field 'StageDischargeRatingCurveComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.StageDischargeRatingCurveComplexTypeChoice getStageDischargeRatingCurveComplexTypeChoice(
    ) {
        return this._stageDischargeRatingCurveComplexTypeChoice;
    }

}
