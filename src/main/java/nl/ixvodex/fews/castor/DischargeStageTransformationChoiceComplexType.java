/*
 * Holds up to three discharge-stage alternatives as plain fields: power, rating curve and table.
 * The matching descriptor marks them as an XML choice group. It reads and writes each field
 * through these getters and setters, and gives a constructor reference for each child type.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DischargeStageTransformationChoiceComplexType.
 */
public class DischargeStageTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DischargeStagePowerComplexType _power;

    private nl.ixvodex.fews.castor.DischargeStageRatingCurveComplexType _ratingCurve;

    private nl.ixvodex.fews.castor.DischargeStageTableComplexType _table;

      //----------------/
     //- Constructors -/
    //----------------/

    public DischargeStageTransformationChoiceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DischargeStageTransformationChoiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.DischargeStagePowerComplexType getPower() {
        return this._power;
    }

    public void setPower(final nl.ixvodex.fews.castor.DischargeStagePowerComplexType power) {
        // Setting one alternative leaves the other two as they were. This class does not keep them
        // exclusive; only the descriptor's choice compositor groups them.
        this._power = power;
    }

    public nl.ixvodex.fews.castor.DischargeStageRatingCurveComplexType getRatingCurve() {
        return this._ratingCurve;
    }

    public void setRatingCurve(final nl.ixvodex.fews.castor.DischargeStageRatingCurveComplexType ratingCurve) {
        this._ratingCurve = ratingCurve;
    }

    public nl.ixvodex.fews.castor.DischargeStageTableComplexType getTable() {
        return this._table;
    }

    public void setTable(final nl.ixvodex.fews.castor.DischargeStageTableComplexType table) {
        this._table = table;
    }

}
