package nl.ixvodex.fews.castor;

/**
 * Class DischargeStageRatingCurveComplexType.
 */
public class DischargeStageRatingCurveComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _ratingCurve;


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
    public java.lang.String getRatingCurve(
    ) {
        return this._ratingCurve;
    }

}
