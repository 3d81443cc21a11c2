/*
 * A serializable bean linking a module data set file to the displays shown with it: a text
 * display, a reference to a map display and a time-series display. Each of the four fields has a
 * plain getter and setter with no checks, so any field may be null, the fields are independent of
 * each other and no order of calls is needed.
 */
package nl.ixvodex.fews.castor;

/**
 * Class EditorModuleDataSetFileComplexType.
 * 
 * Bound through EditorModuleDataSetFileComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class EditorModuleDataSetFileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _moduleDataSetFile.
     */
    private ConfigFileComplexType _moduleDataSetFile;

    /**
     * Field _editorTextDisplay.
     */
    private EditorTextDisplayComplexType _editorTextDisplay;

    /**
     * Field _mapDisplayReference.
     */
    private RefToMapDisplayComplexType _mapDisplayReference;

    /**
     * Field _editorTimeSeriesDisplay.
     */
    private EditorTimeSeriesDisplayComplexType _editorTimeSeriesDisplay;


      //----------------/
     //- Constructors -/
    //----------------/

    public EditorModuleDataSetFileComplexType() {
        // No field gets a default here, so a new instance has all four fields null.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public EditorTextDisplayComplexType getEditorTextDisplay() {
        return this._editorTextDisplay;
    }

    public EditorTimeSeriesDisplayComplexType getEditorTimeSeriesDisplay() {
        return this._editorTimeSeriesDisplay;
    }

    public RefToMapDisplayComplexType getMapDisplayReference() {
        return this._mapDisplayReference;
    }

    public ConfigFileComplexType getModuleDataSetFile() {
        return this._moduleDataSetFile;
    }

    public void setEditorTextDisplay(final EditorTextDisplayComplexType editorTextDisplay) {
        // Setting one display leaves the others untouched; nothing here requires any particular
        // display to be set.
        this._editorTextDisplay = editorTextDisplay;
    }

    public void setEditorTimeSeriesDisplay(final EditorTimeSeriesDisplayComplexType editorTimeSeriesDisplay) {
        this._editorTimeSeriesDisplay = editorTimeSeriesDisplay;
    }

    public void setMapDisplayReference(final RefToMapDisplayComplexType mapDisplayReference) {
        this._mapDisplayReference = mapDisplayReference;
    }

    public void setModuleDataSetFile(final ConfigFileComplexType moduleDataSetFile) {
        // Stores the given reference as is, so the object is shared with the caller, not copied.
        this._moduleDataSetFile = moduleDataSetFile;
    }

}
