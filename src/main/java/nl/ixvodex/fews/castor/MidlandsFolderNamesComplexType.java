/*
 * Holds five directory-name strings (config, work, module, import and export) as a plain
 * serializable bean with one getter and one setter for each. Every field starts null, and the
 * setters store whatever they are given, null or empty included, with no check or normalisation.
 */
package nl.ixvodex.fews.castor;

/**
 * Class MidlandsFolderNamesComplexType.
 * 
 * Bound through MidlandsFolderNamesComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class MidlandsFolderNamesComplexType implements java.io.Serializable {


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


      //----------------/
     //- Constructors -/
    //----------------/

    public MidlandsFolderNamesComplexType() {
        // Leaves all five fields null, so an instance can be created empty and filled through the
        // setters afterwards.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getConfigDir() {
        // Returns null until setConfigDir has been called, and the same holds for each of the
        // other getters and its field.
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

    public java.lang.String getWorkDir() {
        return this._workDir;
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

    public void setWorkDir(final java.lang.String workDir) {
        this._workDir = workDir;
    }

}
