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
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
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

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
