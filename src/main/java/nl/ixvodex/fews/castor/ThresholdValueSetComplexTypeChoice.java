/*
 * Holds three optional conversion references (stage-to-discharge, discharge-to-stage and
 * rating-curve mapping), each read and written through its own getter and setter. The setters are
 * independent: setting one never clears the other two, and all three may be null at once, so any
 * one-of rule has to be kept by whoever fills the object.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ThresholdValueSetComplexTypeChoice.
 * 
 * Bound through ThresholdValueSetComplexTypeChoiceDescriptor; fields and XML names follow the descriptor.
 */
public class ThresholdValueSetComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _stageDischargeConversion.
     */
    private StageDischargeConversionComplexType _stageDischargeConversion;

    /**
     * Field _dischargeStageConversion.
     */
    private DischargeStageConversionComplexType _dischargeStageConversion;

    /**
     * Field _ratingCurve.
     */
    private RatingCurveMappingComplexType _ratingCurve;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdValueSetComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public DischargeStageConversionComplexType getDischargeStageConversion() {
        return this._dischargeStageConversion;
    }

    public RatingCurveMappingComplexType getRatingCurve() {
        return this._ratingCurve;
    }

    public StageDischargeConversionComplexType getStageDischargeConversion() {
        return this._stageDischargeConversion;
    }

    /**
     * Stores the reference as given; passing null clears this slot and leaves the other two
     * untouched.
     */
    public void setDischargeStageConversion(final DischargeStageConversionComplexType dischargeStageConversion) {
        this._dischargeStageConversion = dischargeStageConversion;
    }

    public void setRatingCurve(final RatingCurveMappingComplexType ratingCurve) {
        this._ratingCurve = ratingCurve;
    }

    public void setStageDischargeConversion(final StageDischargeConversionComplexType stageDischargeConversion) {
        this._stageDischargeConversion = stageDischargeConversion;
    }

}
