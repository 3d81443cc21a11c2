package nl.ixvodex.fews.castor;

/**
 * Class ExportArchiveModuleComplexTypeChoice.
 */
public class ExportArchiveModuleComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ExportArchiveModuleComplexTypeChoiceItem _exportArchiveModuleComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportArchiveModuleComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportArchiveModuleComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'exportArchiveModuleComplexTypeChoiceItem'.
     * 
     * @return the value of field 'ExportArchiveModuleComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.ExportArchiveModuleComplexTypeChoiceItem getExportArchiveModuleComplexTypeChoiceItem(
    ) {
        return this._exportArchiveModuleComplexTypeChoiceItem;
    }

    /**
     * Sets the value of field 'exportArchiveModuleComplexTypeChoiceItem'.
     * 
     * @param exportArchiveModuleComplexTypeChoiceItem the value of
     * field 'exportArchiveModuleComplexTypeChoiceItem'.
     */
    public void setExportArchiveModuleComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.ExportArchiveModuleComplexTypeChoiceItem exportArchiveModuleComplexTypeChoiceItem) {
        this._exportArchiveModuleComplexTypeChoiceItem = exportArchiveModuleComplexTypeChoiceItem;
    }

}
