package nl.ixvodex.fews.castor;

/**
 * Class EditorModuleParameterFileComplexType.
 */
public class EditorModuleParameterFileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.EditorTextDisplayComplexType _editorTextDisplay;

    private nl.ixvodex.fews.castor.RefToMapDisplayComplexType _mapDisplayReference;

    private nl.ixvodex.fews.castor.ConfigFileComplexType _moduleParameterFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public EditorModuleParameterFileComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.EditorModuleParameterFileComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'editorTextDisplay'.
     * 
     * @return the value of field 'EditorTextDisplay'.
     */
    public nl.ixvodex.fews.castor.EditorTextDisplayComplexType getEditorTextDisplay(
    ) {
        return this._editorTextDisplay;
    }

    /**
     * Returns the value of field 'mapDisplayReference'.
     * 
     * @return the value of field 'MapDisplayReference'.
     */
    public nl.ixvodex.fews.castor.RefToMapDisplayComplexType getMapDisplayReference(
    ) {
        return this._mapDisplayReference;
    }

    /**
     * Returns the value of field 'moduleParameterFile'.
     * 
     * @return the value of field 'ModuleParameterFile'.
     */
    public nl.ixvodex.fews.castor.ConfigFileComplexType getModuleParameterFile(
    ) {
        return this._moduleParameterFile;
    }

    /**
     * Sets the value of field 'editorTextDisplay'.
     * 
     * @param editorTextDisplay the value of field
     * 'editorTextDisplay'.
     */
    public void setEditorTextDisplay(
            final nl.ixvodex.fews.castor.EditorTextDisplayComplexType editorTextDisplay) {
        this._editorTextDisplay = editorTextDisplay;
    }

    /**
     * Sets the value of field 'mapDisplayReference'.
     * 
     * @param mapDisplayReference the value of field
     * 'mapDisplayReference'.
     */
    public void setMapDisplayReference(
            final nl.ixvodex.fews.castor.RefToMapDisplayComplexType mapDisplayReference) {
        this._mapDisplayReference = mapDisplayReference;
    }

    /**
     * Sets the value of field 'moduleParameterFile'.
     * 
     * @param moduleParameterFile the value of field
     * 'moduleParameterFile'.
     */
    public void setModuleParameterFile(
            final nl.ixvodex.fews.castor.ConfigFileComplexType moduleParameterFile) {
        this._moduleParameterFile = moduleParameterFile;
    }

}
