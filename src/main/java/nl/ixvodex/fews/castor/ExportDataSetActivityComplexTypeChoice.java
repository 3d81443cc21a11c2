package nl.ixvodex.fews.castor;

/**
 * Class ExportDataSetActivityComplexTypeChoice.
 */
public class ExportDataSetActivityComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _moduleInstanceId;

    private nl.ixvodex.fews.castor.ModuleDataSetNameMapComplexType _moduleDataSetNameMap;

    private java.lang.String _moduleDataSetName;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportDataSetActivityComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportDataSetActivityComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'moduleDataSetName'.
     * 
     * @return the value of field 'ModuleDataSetName'.
     */
    public java.lang.String getModuleDataSetName(
    ) {
        return this._moduleDataSetName;
    }

    /**
     * Returns the value of field 'moduleDataSetNameMap'.
     * 
     * @return the value of field 'ModuleDataSetNameMap'.
     */
    public nl.ixvodex.fews.castor.ModuleDataSetNameMapComplexType getModuleDataSetNameMap(
    ) {
        return this._moduleDataSetNameMap;
    }

    /**
     * Returns the value of field 'moduleInstanceId'.
     * 
     * @return the value of field 'ModuleInstanceId'.
     */
    public java.lang.String getModuleInstanceId(
    ) {
        return this._moduleInstanceId;
    }

    /**
     * Sets the value of field 'moduleDataSetName'.
     * 
     * @param moduleDataSetName the value of field 'moduleDataSetName'.
     */
    public void setModuleDataSetName(
            final java.lang.String moduleDataSetName) {
        this._moduleDataSetName = moduleDataSetName;
    }

    /**
     * Sets the value of field 'moduleDataSetNameMap'.
     * 
     * @param moduleDataSetNameMap the value of field 'moduleDataSetNameMap'.
     */
    public void setModuleDataSetNameMap(
            final nl.ixvodex.fews.castor.ModuleDataSetNameMapComplexType moduleDataSetNameMap) {
        this._moduleDataSetNameMap = moduleDataSetNameMap;
    }

    /**
     * Sets the value of field 'moduleInstanceId'.
     * 
     * @param moduleInstanceId the value of field 'moduleInstanceId'.
     */
    public void setModuleInstanceId(
            final java.lang.String moduleInstanceId) {
        this._moduleInstanceId = moduleInstanceId;
    }

}
