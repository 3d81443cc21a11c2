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

}
