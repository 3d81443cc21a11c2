package nl.ixvodex.fews.castor;

/**
 * Class StageDischargeRatingCurveComplexTypeChoice.
 */
public class StageDischargeRatingCurveComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _qualifierId;

    private nl.ixvodex.fews.castor.RatingCurveComplexType _ratingCurve;


      //----------------/
     //- Constructors -/
    //----------------/

    public StageDischargeRatingCurveComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.StageDischargeRatingCurveComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'qualifierId'.
     * 
     * @return the value of field 'QualifierId'.
     */
    public java.lang.String getQualifierId(
    ) {
        return this._qualifierId;
    }

    /**
     * Returns the value of field 'ratingCurve'.
     * 
     * @return the value of field 'RatingCurve'.
     */
    public nl.ixvodex.fews.castor.RatingCurveComplexType getRatingCurve(
    ) {
        return this._ratingCurve;
    }

}
