package nl.ixvodex.fews.castor;

/**
 * Class ExportProductActivityComplexTypeChoice.
 */
public class ExportProductActivityComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SourceFilesGroup _sourceFilesGroup;

    private nl.ixvodex.fews.castor.ImportFolderGroup _importFolderGroup;

      //----------------/
     //- Constructors -/
    //----------------/

    public ExportProductActivityComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportProductActivityComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'sourceFilesGroup'.
     * 
     * @return the value of field 'SourceFilesGroup'.
     */
    public nl.ixvodex.fews.castor.SourceFilesGroup getSourceFilesGroup(
    ) {
        return this._sourceFilesGroup;
    }

    /**
     * Sets the value of field 'sourceFilesGroup'.
     * 
     * @param sourceFilesGroup the value of field 'sourceFilesGroup'.
     */
    public void setSourceFilesGroup(
            final nl.ixvodex.fews.castor.SourceFilesGroup sourceFilesGroup) {
        this._sourceFilesGroup = sourceFilesGroup;
    }

    /**
     * Returns the value of field 'importFolderGroup'.
     * 
     * @return the value of field 'ImportFolderGroup'.
     */
    public nl.ixvodex.fews.castor.ImportFolderGroup getImportFolderGroup(
    ) {
        return this._importFolderGroup;
    }

    /**
     * Sets the value of field 'importFolderGroup'.
     * 
     * @param importFolderGroup the value of field 'importFolderGroup'.
     */
    public void setImportFolderGroup(
            final nl.ixvodex.fews.castor.ImportFolderGroup importFolderGroup) {
        this._importFolderGroup = importFolderGroup;
    }

}
