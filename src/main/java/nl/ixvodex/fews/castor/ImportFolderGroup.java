package nl.ixvodex.fews.castor;

/**
 * Class ImportFolderGroup.
 */
public class ImportFolderGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _importFolder;

    private nl.ixvodex.fews.castor.ImportFolderGroupChoice _importFolderGroupChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportFolderGroup() {
        super();
    } //-- nl.ixvodex.fews.castor.ImportFolderGroup()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'importFolder'.
     * 
     * @return the value of field 'ImportFolder'.
     */
    public java.lang.String getImportFolder(
    ) {
        return this._importFolder;
    }

    /**
     * Returns the value of field 'importFolderGroupChoice'.
     * 
     * @return the value of field 'ImportFolderGroupChoice'.
     */
    public nl.ixvodex.fews.castor.ImportFolderGroupChoice getImportFolderGroupChoice(
    ) {
        return this._importFolderGroupChoice;
    }

    public void setImportFolder(final java.lang.String importFolder) {
        this._importFolder = importFolder;
    }

    public void setImportFolderGroupChoice(final nl.ixvodex.fews.castor.ImportFolderGroupChoice importFolderGroupChoice) {
        this._importFolderGroupChoice = importFolderGroupChoice;
    }

}
