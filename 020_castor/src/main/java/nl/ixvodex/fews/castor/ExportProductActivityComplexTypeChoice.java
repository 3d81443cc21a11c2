package nl.ixvodex.fews.castor;

/**
 * Class ExportProductActivityComplexTypeChoice.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ExportProductActivityComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _importFolderGroup.
     */
    private nl.ixvodex.fews.castor.ImportFolderGroup _importFolderGroup;

    /**
     * Field _sourceFilesGroup.
     */
    private nl.ixvodex.fews.castor.SourceFilesGroup _sourceFilesGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportProductActivityComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.ImportFolderGroup getImportFolderGroup() {
        return this._importFolderGroup;
    }

    public nl.ixvodex.fews.castor.SourceFilesGroup getSourceFilesGroup() {
        return this._sourceFilesGroup;
    }

    public void setImportFolderGroup(final nl.ixvodex.fews.castor.ImportFolderGroup importFolderGroup) {
        this._importFolderGroup = importFolderGroup;
    }

    public void setSourceFilesGroup(final nl.ixvodex.fews.castor.SourceFilesGroup sourceFilesGroup) {
        this._sourceFilesGroup = sourceFilesGroup;
    }

}
