package nl.ixvodex.fews.castor;

/**
 * Class ArchiveTaskComplexType.
 */
public class ArchiveTaskComplexType implements java.io.Serializable {

    /**
     * Field _exportArchives.
     */
    private nl.ixvodex.fews.castor.ExportArchiveTaskComplexType _exportArchives;

    /**
     * Field _importArchives.
     */
    private nl.ixvodex.fews.castor.ImportArchiveTaskComplexType _importArchives;

    /**
     * Returns the value of field 'exportArchives'.
     * 
     * @return the value of field 'ExportArchives'.
     */
    public nl.ixvodex.fews.castor.ExportArchiveTaskComplexType getExportArchives() {
        return this._exportArchives;
    }

    /**
     * Returns the value of field 'importArchives'.
     * 
     * @return the value of field 'ImportArchives'.
     */
    public nl.ixvodex.fews.castor.ImportArchiveTaskComplexType getImportArchives() {
        return this._importArchives;
    }

    /**
     * Sets the value of field 'exportArchives'.
     * 
     * @param exportArchives the value of field 'exportArchives'.
     */
    public void setExportArchives(final nl.ixvodex.fews.castor.ExportArchiveTaskComplexType exportArchives) {
        this._exportArchives = exportArchives;
    }

    /**
     * Sets the value of field 'importArchives'.
     * 
     * @param importArchives the value of field 'importArchives'.
     */
    public void setImportArchives(final nl.ixvodex.fews.castor.ImportArchiveTaskComplexType importArchives) {
        this._importArchives = importArchives;
    }

}
