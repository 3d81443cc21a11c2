package nl.ixvodex.fews.castor;

/**
 * Class ArchiveRunComplexType.
 */
public class ArchiveRunComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ArchiveRunComplexTypeChoice _archiveRunComplexTypeChoice;

    private java.lang.String _importDirectory;

    private java.lang.String _exportDirectory;


      //----------------/
     //- Constructors -/
    //----------------/

    public ArchiveRunComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ArchiveRunComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'archiveRunComplexTypeChoice'.
     * 
     * @return the value of field 'ArchiveRunComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.ArchiveRunComplexTypeChoice getArchiveRunComplexTypeChoice(
    ) {
        return this._archiveRunComplexTypeChoice;
    }

    /**
     * Returns the value of field 'exportDirectory'.
     * 
     * @return the value of field 'ExportDirectory'.
     */
    public java.lang.String getExportDirectory(
    ) {
        return this._exportDirectory;
    }

    /**
     * Returns the value of field 'importDirectory'.
     * 
     * @return the value of field 'ImportDirectory'.
     */
    public java.lang.String getImportDirectory(
    ) {
        return this._importDirectory;
    }

    /**
     * Sets the value of field 'archiveRunComplexTypeChoice'.
     * 
     * @param archiveRunComplexTypeChoice the value of field 'archiveRunComplexTypeChoice'.
     */
    public void setArchiveRunComplexTypeChoice(
            final nl.ixvodex.fews.castor.ArchiveRunComplexTypeChoice archiveRunComplexTypeChoice) {
        this._archiveRunComplexTypeChoice = archiveRunComplexTypeChoice;
    }

    /**
     * Sets the value of field 'exportDirectory'.
     * 
     * @param exportDirectory the value of field 'exportDirectory'.
     */
    public void setExportDirectory(
            final java.lang.String exportDirectory) {
        this._exportDirectory = exportDirectory;
    }

    /**
     * Sets the value of field 'importDirectory'.
     * 
     * @param importDirectory the value of field 'importDirectory'.
     */
    public void setImportDirectory(
            final java.lang.String importDirectory) {
        this._importDirectory = importDirectory;
    }

}
