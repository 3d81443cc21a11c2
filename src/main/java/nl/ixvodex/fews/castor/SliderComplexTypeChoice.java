package nl.ixvodex.fews.castor;

/**
 * Class SliderComplexTypeChoice.
 */
public class SliderComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.HardLimitsComplexType _hardLimits;

    private nl.ixvodex.fews.castor.SliderComplexTypeChoiceSequence _sliderComplexTypeChoiceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public SliderComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.SliderComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'hardLimits'.
     * 
     * @return the value of field 'HardLimits'.
     */
    public nl.ixvodex.fews.castor.HardLimitsComplexType getHardLimits(
    ) {
        return this._hardLimits;
    }

    /**
     * Returns the value of field 'sliderComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'SliderComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.SliderComplexTypeChoiceSequence getSliderComplexTypeChoiceSequence(
    ) {
        return this._sliderComplexTypeChoiceSequence;
    }

    /**
     * Sets the value of field 'hardLimits'.
     * 
     * @param hardLimits the value of field 'hardLimits'.
     */
    public void setHardLimits(
            final nl.ixvodex.fews.castor.HardLimitsComplexType hardLimits) {
        this._hardLimits = hardLimits;
    }

    /**
     * Sets the value of field 'sliderComplexTypeChoiceSequence'.
     * 
     * @param sliderComplexTypeChoiceSequence the value of field 'sliderComplexTypeChoiceSequence'.
     */
    public void setSliderComplexTypeChoiceSequence(
            final nl.ixvodex.fews.castor.SliderComplexTypeChoiceSequence sliderComplexTypeChoiceSequence) {
        this._sliderComplexTypeChoiceSequence = sliderComplexTypeChoiceSequence;
    }

}
