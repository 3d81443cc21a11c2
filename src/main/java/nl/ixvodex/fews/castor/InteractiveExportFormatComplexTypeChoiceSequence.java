package nl.ixvodex.fews.castor;

/**
 * Class InteractiveExportFormatComplexTypeChoiceSequence.
 */
public class InteractiveExportFormatComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _serializerClassName;

    private java.lang.String _binDir;

    private java.lang.String _fileFilter;

    private boolean _exportUnreliable;

    /**
     * keeps track of state for field: _exportUnreliable
     */
    private boolean _hasExportUnreliable;

    private nl.ixvodex.fews.castor.PropertiesComplexType _properties;


      //----------------/
     //- Constructors -/
    //----------------/

    public InteractiveExportFormatComplexTypeChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteExportUnreliable(
    ) {
        this._hasExportUnreliable= false;
    }

    /**
     * Returns the value of field 'binDir'.
     * 
     * @return the value of field 'BinDir'.
     */
    public java.lang.String getBinDir(
    ) {
        return this._binDir;
    }

    /**
     * Returns the value of field 'exportUnreliable'.
     * 
     * @return the value of field 'ExportUnreliable'.
     */
    public boolean getExportUnreliable(
    ) {
        return this._exportUnreliable;
    }

    /**
     * Returns the value of field 'fileFilter'.
     * 
     * @return the value of field 'FileFilter'.
     */
    public java.lang.String getFileFilter(
    ) {
        return this._fileFilter;
    }

    /**
     * Returns the value of field 'properties'.
     * 
     * @return the value of field 'Properties'.
     */
    public nl.ixvodex.fews.castor.PropertiesComplexType getProperties(
    ) {
        return this._properties;
    }

    /**
     * Returns the value of field 'serializerClassName'.
     * 
     * @return the value of field 'SerializerClassName'.
     */
    public java.lang.String getSerializerClassName(
    ) {
        return this._serializerClassName;
    }

    /**
     * Method hasExportUnreliable.
     * 
     * @return true if at least one ExportUnreliable has been added
     */
    public boolean hasExportUnreliable(
    ) {
        return this._hasExportUnreliable;
    }

    /**
     * Sets the value of field 'binDir'.
     * 
     * @param binDir the value of field 'binDir'.
     */
    public void setBinDir(
            final java.lang.String binDir) {
        this._binDir = binDir;
    }

    /**
     * Sets the value of field 'exportUnreliable'.
     * 
     * @param exportUnreliable the value of field 'exportUnreliable'.
     */
    public void setExportUnreliable(
            final boolean exportUnreliable) {
        this._exportUnreliable = exportUnreliable;
        this._hasExportUnreliable = true;
    }

    /**
     * Sets the value of field 'fileFilter'.
     * 
     * @param fileFilter the value of field 'fileFilter'.
     */
    public void setFileFilter(
            final java.lang.String fileFilter) {
        this._fileFilter = fileFilter;
    }

    /**
     * Sets the value of field 'properties'.
     * 
     * @param properties the value of field 'properties'.
     */
    public void setProperties(
            final nl.ixvodex.fews.castor.PropertiesComplexType properties) {
        this._properties = properties;
    }

    /**
     * Sets the value of field 'serializerClassName'.
     * 
     * @param serializerClassName the value of field 'serializerClassName'.
     */
    public void setSerializerClassName(
            final java.lang.String serializerClassName) {
        this._serializerClassName = serializerClassName;
    }

}
