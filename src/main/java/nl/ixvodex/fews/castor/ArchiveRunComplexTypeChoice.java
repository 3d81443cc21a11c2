package nl.ixvodex.fews.castor;

/**
 * Class ArchiveRunComplexTypeChoice.
 */
public class ArchiveRunComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ImportArchiveRunComplexType _importArchiveRun;

    private nl.ixvodex.fews.castor.ExportArchiveRunComplexType _exportArchiveRun;


      //----------------/
     //- Constructors -/
    //----------------/

    public ArchiveRunComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ArchiveRunComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'exportArchiveRun'.
     * 
     * @return the value of field 'ExportArchiveRun'.
     */
    public nl.ixvodex.fews.castor.ExportArchiveRunComplexType getExportArchiveRun(
    ) {
        return this._exportArchiveRun;
    }

    /**
     * Returns the value of field 'importArchiveRun'.
     * 
     * @return the value of field 'ImportArchiveRun'.
     */
    public nl.ixvodex.fews.castor.ImportArchiveRunComplexType getImportArchiveRun(
    ) {
        return this._importArchiveRun;
    }

    /**
     * Sets the value of field 'exportArchiveRun'.
     * 
     * @param exportArchiveRun the value of field 'exportArchiveRun'.
     */
    public void setExportArchiveRun(
            final nl.ixvodex.fews.castor.ExportArchiveRunComplexType exportArchiveRun) {
        this._exportArchiveRun = exportArchiveRun;
    }

    /**
     * Sets the value of field 'importArchiveRun'.
     * 
     * @param importArchiveRun the value of field 'importArchiveRun'.
     */
    public void setImportArchiveRun(
            final nl.ixvodex.fews.castor.ImportArchiveRunComplexType importArchiveRun) {
        this._importArchiveRun = importArchiveRun;
    }

}
