package nl.ixvodex.fews.castor;

/**
 * Class StageDischargeRatingCurveComplexType.
 */
public class StageDischargeRatingCurveComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _stage;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _discharge;

    private nl.ixvodex.fews.castor.RatingCurveLocationQualifierComplexType _ratingCurve;

    private nl.ixvodex.fews.castor.StageDischargeRatingCurveComplexTypeChoice _stageDischargeRatingCurveComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public StageDischargeRatingCurveComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.stagedischarge.StageDischargeRatingCurveFunction");
    } //-- nl.ixvodex.fews.castor.StageDischargeRatingCurveComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * The location id of the older schema, now held by the rating curve element; null when absent.
     */
    public java.lang.String getLocationId(
    ) {
        return this._ratingCurve == null ? null : this._ratingCurve.getLocationId();
    }

    /**
     * The qualifier id of the older schema, now held by the rating curve element; null when absent.
     */
    public java.lang.String getQualifierId(
    ) {
        return this._ratingCurve == null ? null : this._ratingCurve.getQualifierId();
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

    /**
     * Sets the value of field 'ratingCurve'.
     * 
     * @param ratingCurve the value of field 'ratingCurve'.
     */
    public void setRatingCurve(
            final nl.ixvodex.fews.castor.RatingCurveLocationQualifierComplexType ratingCurve) {
        this._ratingCurve = ratingCurve;
    }

    /**
     * Sets the value of field 'stageDischargeRatingCurveComplexTypeChoice'.
     * 
     * @param stageDischargeRatingCurveComplexTypeChoice the value of field 'stageDischargeRatingCurveComplexTypeChoice'.
     */
    public void setStageDischargeRatingCurveComplexTypeChoice(
            final nl.ixvodex.fews.castor.StageDischargeRatingCurveComplexTypeChoice stageDischargeRatingCurveComplexTypeChoice) {
        this._stageDischargeRatingCurveComplexTypeChoice = stageDischargeRatingCurveComplexTypeChoice;
    }

    public nl.ixvodex.fews.castor.InputVariableComplexType getStage() {
        return this._stage;
    }

    public void setStage(final nl.ixvodex.fews.castor.InputVariableComplexType stage) {
        this._stage = stage;
    }

    public nl.ixvodex.fews.castor.OutputVariableComplexType getDischarge() {
        return this._discharge;
    }

    public void setDischarge(final nl.ixvodex.fews.castor.OutputVariableComplexType discharge) {
        this._discharge = discharge;
    }

}
