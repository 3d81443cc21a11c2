package nl.ixvodex.fews.castor;

/**
 * Class MultipleModuleModifierComplexTypeChoice.
 */
public class MultipleModuleModifierComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeChoiceItem _multipleModuleModifierComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public MultipleModuleModifierComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'multipleModuleModifierComplexTypeChoiceItem'.
     * 
     * @return the value of field 'MultipleModuleModifierComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeChoiceItem getMultipleModuleModifierComplexTypeChoiceItem(
    ) {
        return this._multipleModuleModifierComplexTypeChoiceItem;
    }

    /**
     * Sets the value of field 'multipleModuleModifierComplexTypeChoiceItem'.
     * 
     * @param multipleModuleModifierComplexTypeChoiceItem the value of field 'multipleModuleModifierComplexTypeChoiceItem'.
     */
    public void setMultipleModuleModifierComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeChoiceItem multipleModuleModifierComplexTypeChoiceItem) {
        this._multipleModuleModifierComplexTypeChoiceItem = multipleModuleModifierComplexTypeChoiceItem;
    }

}
