package nl.ixvodex.fews.castor;

/**
 * Class LocationAttributeModifierExportFileComplexType.
 */
public class LocationAttributeModifierExportFileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _fileName;

    private java.lang.String _postFixTimeFormatString;

    private boolean _exportAllAttributes;

    /**
     * keeps track of state for field: _exportAllAttributes
     */
    private boolean _hasExportAllAttributes;

    private java.lang.String _dataFormat;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationAttributeModifierExportFileComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationAttributeModifierExportFileComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteExportAllAttributes(
    ) {
        this._hasExportAllAttributes= false;
    }

    /**
     * Returns the value of field 'dataFormat'.
     * 
     * @return the value of field 'DataFormat'.
     */
    public java.lang.String getDataFormat(
    ) {
        return this._dataFormat;
    }

    /**
     * Returns the value of field 'exportAllAttributes'.
     * 
     * @return the value of field 'ExportAllAttributes'.
     */
    public boolean getExportAllAttributes(
    ) {
        return this._exportAllAttributes;
    }

    /**
     * Returns the value of field 'fileName'.
     * 
     * @return the value of field 'FileName'.
     */
    public java.lang.String getFileName(
    ) {
        return this._fileName;
    }

    /**
     * Returns the value of field 'postFixTimeFormatString'.
     * 
     * @return the value of field 'PostFixTimeFormatString'.
     */
    public java.lang.String getPostFixTimeFormatString(
    ) {
        return this._postFixTimeFormatString;
    }

    /**
     * Method hasExportAllAttributes.
     * 
     * @return true if at least one ExportAllAttributes has been added
     */
    public boolean hasExportAllAttributes(
    ) {
        return this._hasExportAllAttributes;
    }

    /**
     * Sets the value of field 'dataFormat'.
     * 
     * @param dataFormat the value of field 'dataFormat'.
     */
    public void setDataFormat(
            final java.lang.String dataFormat) {
        this._dataFormat = dataFormat;
    }

    /**
     * Sets the value of field 'exportAllAttributes'.
     * 
     * @param exportAllAttributes the value of field 'exportAllAttributes'.
     */
    public void setExportAllAttributes(
            final boolean exportAllAttributes) {
        this._exportAllAttributes = exportAllAttributes;
        this._hasExportAllAttributes = true;
    }

    /**
     * Sets the value of field 'fileName'.
     * 
     * @param fileName the value of field 'fileName'.
     */
    public void setFileName(
            final java.lang.String fileName) {
        this._fileName = fileName;
    }

    /**
     * Sets the value of field 'postFixTimeFormatString'.
     * 
     * @param postFixTimeFormatString the value of field 'postFixTimeFormatString'.
     */
    public void setPostFixTimeFormatString(
            final java.lang.String postFixTimeFormatString) {
        this._postFixTimeFormatString = postFixTimeFormatString;
    }

}
