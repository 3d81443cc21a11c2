/*
 * Groups four optional parts of a threshold value set: a stage value, a discharge value, a
 * forecast-available threshold value and a rating-curve location and qualifier group. Every field
 * starts null and changes only through its setter; no method checks or links the fields, so any
 * combination of set and unset parts can exist.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ThresholdValueSetComplexTypeChoiceSequence.
 * 
 * Bound through ThresholdValueSetComplexTypeChoiceSequenceDescriptor; fields and XML names follow the descriptor.
 */
public class ThresholdValueSetComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _stage.
     */
    private StageOrDischargeComplexType _stage;

    /**
     * Field _discharge.
     */
    private StageOrDischargeComplexType _discharge;

    /**
     * Field _forecastAvailableThresholdValue.
     */
    private ForecastAvailableValueComplexType _forecastAvailableThresholdValue;

    /**
     * Field _ratingCurveLocationAndQualifierSequenceGroup.
     */
    private RatingCurveLocationAndQualifierSequenceGroup _ratingCurveLocationAndQualifierSequenceGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdValueSetComplexTypeChoiceSequence() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public StageOrDischargeComplexType getDischarge() {
        return this._discharge;
    }

    public ForecastAvailableValueComplexType getForecastAvailableThresholdValue() {
        return this._forecastAvailableThresholdValue;
    }

    public RatingCurveLocationAndQualifierSequenceGroup getRatingCurveLocationAndQualifierSequenceGroup() {
        return this._ratingCurveLocationAndQualifierSequenceGroup;
    }

    public StageOrDischargeComplexType getStage() {
        return this._stage;
    }

    /**
     * Discharge uses the same type as stage, so one StageOrDischargeComplexType instance fits
     * either slot; only the setter used decides which role it takes.
     */
    public void setDischarge(final StageOrDischargeComplexType discharge) {
        this._discharge = discharge;
    }

    public void setForecastAvailableThresholdValue(final ForecastAvailableValueComplexType forecastAvailableThresholdValue) {
        this._forecastAvailableThresholdValue = forecastAvailableThresholdValue;
    }

    /**
     * Keeps the group reference itself, so changes made later through that reference show up
     * through the getter.
     */
    public void setRatingCurveLocationAndQualifierSequenceGroup(final RatingCurveLocationAndQualifierSequenceGroup ratingCurveLocationAndQualifierSequenceGroup) {
        this._ratingCurveLocationAndQualifierSequenceGroup = ratingCurveLocationAndQualifierSequenceGroup;
    }

    /**
     * Independent of setDischarge: setting stage leaves any discharge value in place.
     */
    public void setStage(final StageOrDischargeComplexType stage) {
        this._stage = stage;
    }

}
