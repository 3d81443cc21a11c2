package nl.ixvodex.fews.castor;

/**
 * Class ImportArchiveModuleComplexTypeChoice.
 */
public class ImportArchiveModuleComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ImportArchiveModuleComplexTypeChoiceItem _importArchiveModuleComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportArchiveModuleComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ImportArchiveModuleComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/


    /**
     * Returns the value of field 'importArchiveModuleComplexTypeChoiceItem'.
     * 
     * @return the value of field 'ImportArchiveModuleComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.ImportArchiveModuleComplexTypeChoiceItem getImportArchiveModuleComplexTypeChoiceItem(
    ) {
        return this._importArchiveModuleComplexTypeChoiceItem;
    }

    /**
     * Sets the value of field 'importArchiveModuleComplexTypeChoiceItem'.
     * 
     * @param importArchiveModuleComplexTypeChoiceItem the value of
     * field 'importArchiveModuleComplexTypeChoiceItem'.
     */
    public void setImportArchiveModuleComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.ImportArchiveModuleComplexTypeChoiceItem importArchiveModuleComplexTypeChoiceItem) {
        this._importArchiveModuleComplexTypeChoiceItem = importArchiveModuleComplexTypeChoiceItem;
    }

}
