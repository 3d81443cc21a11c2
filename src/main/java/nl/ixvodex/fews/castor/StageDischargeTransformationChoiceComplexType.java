/*
 * Holds the three alternatives of a stage-discharge transformation, which are power, rating curve
 * and table, as nullable references, each with a plain getter and setter. Nothing here enforces
 * the choice: setting one field leaves the other two as they were, so readers check each getter
 * for null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StageDischargeTransformationChoiceComplexType.
 */
public class StageDischargeTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.StageDischargePowerComplexType _power;

    private nl.ixvodex.fews.castor.StageDischargeRatingCurveComplexType _ratingCurve;

    private nl.ixvodex.fews.castor.StageDischargeTableComplexType _table;

      //----------------/
     //- Constructors -/
    //----------------/

    public StageDischargeTransformationChoiceComplexType() {
        // All three fields start null, so a fresh object has no alternative selected.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.StageDischargePowerComplexType getPower() {
        return this._power;
    }

    /**
     * Stores the reference as given; passing null clears the power alternative.
     */
    public void setPower(final nl.ixvodex.fews.castor.StageDischargePowerComplexType power) {
        this._power = power;
    }

    public nl.ixvodex.fews.castor.StageDischargeRatingCurveComplexType getRatingCurve() {
        return this._ratingCurve;
    }

    public void setRatingCurve(final nl.ixvodex.fews.castor.StageDischargeRatingCurveComplexType ratingCurve) {
        this._ratingCurve = ratingCurve;
    }

    public nl.ixvodex.fews.castor.StageDischargeTableComplexType getTable() {
        return this._table;
    }

    public void setTable(final nl.ixvodex.fews.castor.StageDischargeTableComplexType table) {
        this._table = table;
    }

}
