package nl.ixvodex.fews.castor;

/**
 * Class StageDischargeRatingCurveComplexTypeChoice.
 */
public class StageDischargeRatingCurveComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _qualifierId;

    private nl.ixvodex.fews.castor.RatingCurveLocationQualifierComplexType _ratingCurve;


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
    public nl.ixvodex.fews.castor.RatingCurveLocationQualifierComplexType getRatingCurve(
    ) {
        return this._ratingCurve;
    }

    /**
     * Sets the value of field 'qualifierId'.
     * 
     * @param qualifierId the value of field 'qualifierId'.
     */
    public void setQualifierId(
            final java.lang.String qualifierId) {
        this._qualifierId = qualifierId;
    }

    /**
     * Sets the value of field 'ratingCurve'.
     * 
     * @param ratingCurve the value of field 'ratingCurve'.
     */
    public void setRatingCurve(
            final nl.ixvodex.fews.castor.RatingCurveLocationQualifierComplexType ratingCurve) {
        this._ratingCurve = ratingCurve;
    }

}
