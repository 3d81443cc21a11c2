/*
 * Holds five directory strings and two purge flags. The flags are primitive booleans, which cannot
 * be null, so each has a companion has-flag that records whether a value was ever set. Setters
 * raise that flag, delete methods lower it and has methods report it. The getters return the
 * boolean whatever the has-flag says, so callers must ask has first to tell an unset flag from
 * false.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SobekFolderNamesComplexType.
 * 
 * Bound through SobekFolderNamesComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class SobekFolderNamesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _configDir.
     */
    private java.lang.String _configDir;

    /**
     * Field _workDir.
     */
    private java.lang.String _workDir;

    /**
     * Field _purgeWorkDir.
     */
    private boolean _purgeWorkDir;

    /**
     * keeps track of state for field: _purgeWorkDir
     */
    private boolean _has_purgeWorkDir;

    /**
     * Field _moduleDir.
     */
    private java.lang.String _moduleDir;

    /**
     * Field _importDir.
     */
    private java.lang.String _importDir;

    /**
     * Field _exportDir.
     */
    private java.lang.String _exportDir;

    /**
     * Field _purgeExportDir.
     */
    private boolean _purgeExportDir;

    /**
     * keeps track of state for field: _purgeExportDir
     */
    private boolean _has_purgeExportDir;


      //----------------/
     //- Constructors -/
    //----------------/

    public SobekFolderNamesComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deletePurgeExportDir() {
        // Clears only the has-flag; the stored boolean keeps its last value. Example:
        // setPurgeExportDir(true) then deletePurgeExportDir() gives hasPurgeExportDir() false, yet
        // getPurgeExportDir() still returns true.
        this._has_purgeExportDir= false;
    }

    public void deletePurgeWorkDir() {
        this._has_purgeWorkDir= false;
    }

    public java.lang.String getConfigDir() {
        return this._configDir;
    }

    public java.lang.String getExportDir() {
        return this._exportDir;
    }

    public java.lang.String getImportDir() {
        return this._importDir;
    }

    public java.lang.String getModuleDir() {
        return this._moduleDir;
    }

    /**
     * On a new object this returns false even though no value was set; check hasPurgeExportDir to
     * tell the two cases apart.
     */
    public boolean getPurgeExportDir() {
        return this._purgeExportDir;
    }

    public boolean getPurgeWorkDir() {
        return this._purgeWorkDir;
    }

    public java.lang.String getWorkDir() {
        return this._workDir;
    }

    public boolean hasPurgeExportDir() {
        return this._has_purgeExportDir;
    }

    public boolean hasPurgeWorkDir() {
        return this._has_purgeWorkDir;
    }

    public void setConfigDir(final java.lang.String configDir) {
        this._configDir = configDir;
    }

    public void setExportDir(final java.lang.String exportDir) {
        this._exportDir = exportDir;
    }

    public void setImportDir(final java.lang.String importDir) {
        this._importDir = importDir;
    }

    public void setModuleDir(final java.lang.String moduleDir) {
        this._moduleDir = moduleDir;
    }

    /**
     * Stores the value and marks it as set in one step, so a later hasPurgeExportDir returns true
     * even when the stored value is false.
     */
    public void setPurgeExportDir(final boolean purgeExportDir) {
        this._purgeExportDir = purgeExportDir;
        this._has_purgeExportDir = true;
    }

    public void setPurgeWorkDir(final boolean purgeWorkDir) {
        this._purgeWorkDir = purgeWorkDir;
        this._has_purgeWorkDir = true;
    }

    public void setWorkDir(final java.lang.String workDir) {
        this._workDir = workDir;
    }

}
