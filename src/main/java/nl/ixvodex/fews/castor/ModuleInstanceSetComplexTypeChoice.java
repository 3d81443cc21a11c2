package nl.ixvodex.fews.castor;

/**
 * Class ModuleInstanceSetComplexTypeChoice.
 */
public class ModuleInstanceSetComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ModuleInstanceSetComplexTypeChoiceItem _moduleInstanceSetComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModuleInstanceSetComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ModuleInstanceSetComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'moduleInstanceSetComplexTypeChoiceItem'.
     * 
     * @return the value of field 'ModuleInstanceSetComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.ModuleInstanceSetComplexTypeChoiceItem getModuleInstanceSetComplexTypeChoiceItem(
    ) {
        return this._moduleInstanceSetComplexTypeChoiceItem;
    }

    /**
     * Sets the value of field 'moduleInstanceSetComplexTypeChoiceItem'.
     * 
     * @param moduleInstanceSetComplexTypeChoiceItem the value of field 'moduleInstanceSetComplexTypeChoiceItem'.
     */
    public void setModuleInstanceSetComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.ModuleInstanceSetComplexTypeChoiceItem moduleInstanceSetComplexTypeChoiceItem) {
        this._moduleInstanceSetComplexTypeChoiceItem = moduleInstanceSetComplexTypeChoiceItem;
    }

}
