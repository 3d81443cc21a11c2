package nl.ixvodex.fews.castor;

/**
 * Class SwitchOptionModifierComplexTypeChoice.
 */
public class SwitchOptionModifierComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SwitchOptionModifierComplexTypeChoiceItem _switchOptionModifierComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public SwitchOptionModifierComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.SwitchOptionModifierComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'switchOptionModifierComplexTypeChoiceItem'.
     * 
     * @return the value of field 'SwitchOptionModifierComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.SwitchOptionModifierComplexTypeChoiceItem getSwitchOptionModifierComplexTypeChoiceItem(
    ) {
        return this._switchOptionModifierComplexTypeChoiceItem;
    }

    /**
     * Sets the value of field 'switchOptionModifierComplexTypeChoiceItem'.
     * 
     * @param switchOptionModifierComplexTypeChoiceItem the value of field 'switchOptionModifierComplexTypeChoiceItem'.
     */
    public void setSwitchOptionModifierComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.SwitchOptionModifierComplexTypeChoiceItem switchOptionModifierComplexTypeChoiceItem) {
        this._switchOptionModifierComplexTypeChoiceItem = switchOptionModifierComplexTypeChoiceItem;
    }

}
