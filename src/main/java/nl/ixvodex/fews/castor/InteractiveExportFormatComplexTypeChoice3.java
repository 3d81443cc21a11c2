package nl.ixvodex.fews.castor;

/**
 * Class InteractiveExportFormatComplexTypeChoice3.
 */
public class InteractiveExportFormatComplexTypeChoice3 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _exportMissingValue;

    /**
     * keeps track of state for field: _exportMissingValue
     */
    private boolean _hasExportMissingValue;

    private java.lang.String _exportMissingValueString;


      //----------------/
     //- Constructors -/
    //----------------/

    public InteractiveExportFormatComplexTypeChoice3() {
        super();
    } //-- nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeChoice3()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteExportMissingValue(
    ) {
        this._hasExportMissingValue= false;
    }

    /**
     * Returns the value of field 'exportMissingValue'.
     * 
     * @return the value of field 'ExportMissingValue'.
     */
    public float getExportMissingValue(
    ) {
        return this._exportMissingValue;
    }

    /**
     * Returns the value of field 'exportMissingValueString'.
     * 
     * @return the value of field 'ExportMissingValueString'.
     */
    public java.lang.String getExportMissingValueString(
    ) {
        return this._exportMissingValueString;
    }

    /**
     * Method hasExportMissingValue.
     * 
     * @return true if at least one ExportMissingValue has been added
     */
    public boolean hasExportMissingValue(
    ) {
        return this._hasExportMissingValue;
    }

    /**
     * Sets the value of field 'exportMissingValue'.
     * 
     * @param exportMissingValue the value of field 'exportMissingValue'.
     */
    public void setExportMissingValue(
            final float exportMissingValue) {
        this._exportMissingValue = exportMissingValue;
        this._hasExportMissingValue = true;
    }

    /**
     * Sets the value of field 'exportMissingValueString'.
     * 
     * @param exportMissingValueString the value of field 'exportMissingValueString'.
     */
    public void setExportMissingValueString(
            final java.lang.String exportMissingValueString) {
        this._exportMissingValueString = exportMissingValueString;
    }

}
