package nl.ixvodex.fews.castor;

/**
 * Class DischargeStageRatingCurveComplexType.
 */
public class DischargeStageRatingCurveComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.StageDischargeRatingCurveComplexType _ratingCurve;


      //----------------/
     //- Constructors -/
    //----------------/

    public DischargeStageRatingCurveComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DischargeStageRatingCurveComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'ratingCurve'.
     * 
     * @return the value of field 'RatingCurve'.
     */
    public nl.ixvodex.fews.castor.StageDischargeRatingCurveComplexType getRatingCurve(
    ) {
        return this._ratingCurve;
    }

}
