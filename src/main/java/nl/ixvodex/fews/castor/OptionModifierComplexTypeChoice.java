package nl.ixvodex.fews.castor;

/**
 * Class OptionModifierComplexTypeChoice.
 */
public class OptionModifierComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.OptionModifierComplexTypeChoiceItem _optionModifierComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public OptionModifierComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.OptionModifierComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'optionModifierComplexTypeChoiceItem'.
     * 
     * @return the value of field 'OptionModifierComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.OptionModifierComplexTypeChoiceItem getOptionModifierComplexTypeChoiceItem(
    ) {
        return this._optionModifierComplexTypeChoiceItem;
    }

    /**
     * Sets the value of field 'optionModifierComplexTypeChoiceItem'.
     * 
     * @param optionModifierComplexTypeChoiceItem the value of field 'optionModifierComplexTypeChoiceItem'.
     */
    public void setOptionModifierComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.OptionModifierComplexTypeChoiceItem optionModifierComplexTypeChoiceItem) {
        this._optionModifierComplexTypeChoiceItem = optionModifierComplexTypeChoiceItem;
    }

}
