/*
 * Holds a discharge-to-stage rating-curve function: a discharge input, a stage output and a
 * ratingCurve location qualifier, each a plain reference. The constructor fixes the implementation
 * class name through the base type. The descriptor reads and writes the three fields through these
 * getters and setters.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DischargeStageRatingCurveComplexType.
 */
public class DischargeStageRatingCurveComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _discharge;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _stage;

    private nl.ixvodex.fews.castor.RatingCurveLocationQualifierComplexType _ratingCurve;


      //----------------/
     //- Constructors -/
    //----------------/

    public DischargeStageRatingCurveComplexType() {
        super();
        // Runs after super(), so a new object already carries this class name; the descriptor
        // leaves the className element optional.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.dischargestage.DischargeStageRatingCurveFunction");
    } //-- nl.ixvodex.fews.castor.DischargeStageRatingCurveComplexType()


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
     * Null is allowed, because the descriptor treats the ratingCurve element as optional.
     */
    public void setRatingCurve(final nl.ixvodex.fews.castor.RatingCurveLocationQualifierComplexType ratingCurve) {
        this._ratingCurve = ratingCurve;
    }

    public nl.ixvodex.fews.castor.InputVariableComplexType getDischarge() {
        return this._discharge;
    }

    public void setDischarge(final nl.ixvodex.fews.castor.InputVariableComplexType discharge) {
        this._discharge = discharge;
    }

    public nl.ixvodex.fews.castor.OutputVariableComplexType getStage() {
        return this._stage;
    }

    public void setStage(final nl.ixvodex.fews.castor.OutputVariableComplexType stage) {
        this._stage = stage;
    }

}
