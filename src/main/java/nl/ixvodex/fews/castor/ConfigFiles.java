package nl.ixvodex.fews.castor;

/**
 * Class ConfigFiles.
 */
public class ConfigFiles implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _hideModuleDataSetFilesPanel;

    private java.lang.String _hideModuleParameterFilesPanel;


      //----------------/
     //- Constructors -/
    //----------------/

    public ConfigFiles() {
        super();
    } //-- nl.ixvodex.fews.castor.ConfigFiles()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'hideModuleDataSetFilesPanel'.
     * 
     * @return the value of field 'HideModuleDataSetFilesPanel'.
     */
    public java.lang.String getHideModuleDataSetFilesPanel(
    ) {
        return this._hideModuleDataSetFilesPanel;
    }

    /**
     * Returns the value of field 'hideModuleParameterFilesPanel'.
     * 
     * @return the value of field 'HideModuleParameterFilesPanel'.
     */
    public java.lang.String getHideModuleParameterFilesPanel(
    ) {
        return this._hideModuleParameterFilesPanel;
    }

    /**
     * Sets the value of field 'hideModuleDataSetFilesPanel'.
     * 
     * @param hideModuleDataSetFilesPanel the value of field 'hideModuleDataSetFilesPanel'.
     */
    public void setHideModuleDataSetFilesPanel(
            final java.lang.String hideModuleDataSetFilesPanel) {
        this._hideModuleDataSetFilesPanel = hideModuleDataSetFilesPanel;
    }

    /**
     * Sets the value of field 'hideModuleParameterFilesPanel'.
     * 
     * @param hideModuleParameterFilesPanel the value of field 'hideModuleParameterFilesPanel'.
     */
    public void setHideModuleParameterFilesPanel(
            final java.lang.String hideModuleParameterFilesPanel) {
        this._hideModuleParameterFilesPanel = hideModuleParameterFilesPanel;
    }

}
