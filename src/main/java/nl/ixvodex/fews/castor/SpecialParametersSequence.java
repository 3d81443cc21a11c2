package nl.ixvodex.fews.castor;

/**
 * Class SpecialParametersSequence.
 */
public class SpecialParametersSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _chainageParameterId;

    private java.lang.String _ratingCurveDischargeParameterId;

    private java.lang.String _ratingCurveStageParameterId;

    private java.lang.String _tideNumberParameterId;


      //----------------/
     //- Constructors -/
    //----------------/

    public SpecialParametersSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.SpecialParametersSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'chainageParameterId'.
     * 
     * @return the value of field 'ChainageParameterId'.
     */
    public java.lang.String getChainageParameterId(
    ) {
        return this._chainageParameterId;
    }

    /**
     * Returns the value of field 'ratingCurveDischargeParameterId'.
     * 
     * @return the value of field 'RatingCurveDischargeParameterId'.
     */
    public java.lang.String getRatingCurveDischargeParameterId(
    ) {
        return this._ratingCurveDischargeParameterId;
    }

    /**
     * Returns the value of field 'ratingCurveStageParameterId'.
     * 
     * @return the value of field 'RatingCurveStageParameterId'.
     */
    public java.lang.String getRatingCurveStageParameterId(
    ) {
        return this._ratingCurveStageParameterId;
    }

    /**
     * Returns the value of field 'tideNumberParameterId'.
     * 
     * @return the value of field 'TideNumberParameterId'.
     */
    public java.lang.String getTideNumberParameterId(
    ) {
        return this._tideNumberParameterId;
    }

    /**
     * Sets the value of field 'chainageParameterId'.
     * 
     * @param chainageParameterId the value of field 'chainageParameterId'.
     */
    public void setChainageParameterId(
            final java.lang.String chainageParameterId) {
        this._chainageParameterId = chainageParameterId;
    }

    /**
     * Sets the value of field 'ratingCurveDischargeParameterId'.
     * 
     * @param ratingCurveDischargeParameterId the value of field 'ratingCurveDischargeParameterId'.
     */
    public void setRatingCurveDischargeParameterId(
            final java.lang.String ratingCurveDischargeParameterId) {
        this._ratingCurveDischargeParameterId = ratingCurveDischargeParameterId;
    }

    /**
     * Sets the value of field 'ratingCurveStageParameterId'.
     * 
     * @param ratingCurveStageParameterId the value of field 'ratingCurveStageParameterId'.
     */
    public void setRatingCurveStageParameterId(
            final java.lang.String ratingCurveStageParameterId) {
        this._ratingCurveStageParameterId = ratingCurveStageParameterId;
    }

    /**
     * Sets the value of field 'tideNumberParameterId'.
     * 
     * @param tideNumberParameterId the value of field 'tideNumberParameterId'.
     */
    public void setTideNumberParameterId(
            final java.lang.String tideNumberParameterId) {
        this._tideNumberParameterId = tideNumberParameterId;
    }

}
