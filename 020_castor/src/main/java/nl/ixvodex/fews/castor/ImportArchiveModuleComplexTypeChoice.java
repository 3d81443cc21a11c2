package nl.ixvodex.fews.castor;

/**
 * Class ImportArchiveModuleComplexTypeChoice.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ImportArchiveModuleComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _importArchiveModuleComplexTypeChoiceItem.
     */
    private nl.ixvodex.fews.castor.ImportArchiveModuleComplexTypeChoiceItem _importArchiveModuleComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportArchiveModuleComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.ImportArchiveModuleComplexTypeChoiceItem getImportArchiveModuleComplexTypeChoiceItem() {
        return this._importArchiveModuleComplexTypeChoiceItem;
    }

}
