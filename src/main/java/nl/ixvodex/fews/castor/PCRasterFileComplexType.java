package nl.ixvodex.fews.castor;

/**
 * Class PCRasterFileComplexType.
 */
public class PCRasterFileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _conversionFile;

    private java.lang.String _file;

    private java.lang.String _fileType;

    private java.lang.String _locationID;

    private java.lang.String _locationIdPrefix;

    private java.lang.String _parameterID;

    private java.lang.String _xmlFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public PCRasterFileComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.PCRasterFileComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'conversionFile'.
     * 
     * @return the value of field 'ConversionFile'.
     */
    public java.lang.String getConversionFile(
    ) {
        return this._conversionFile;
    }

    /**
     * Returns the value of field 'file'.
     * 
     * @return the value of field 'File'.
     */
    public java.lang.String getFile(
    ) {
        return this._file;
    }

    /**
     * Returns the value of field 'fileType'.
     * 
     * @return the value of field 'FileType'.
     */
    public java.lang.String getFileType(
    ) {
        return this._fileType;
    }

    /**
     * Returns the value of field 'locationID'.
     * 
     * @return the value of field 'LocationID'.
     */
    public java.lang.String getLocationID(
    ) {
        return this._locationID;
    }

    /**
     * Returns the value of field 'locationIdPrefix'.
     * 
     * @return the value of field 'LocationIdPrefix'.
     */
    public java.lang.String getLocationIdPrefix(
    ) {
        return this._locationIdPrefix;
    }

    /**
     * Returns the value of field 'parameterID'.
     * 
     * @return the value of field 'ParameterID'.
     */
    public java.lang.String getParameterID(
    ) {
        return this._parameterID;
    }

    /**
     * Returns the value of field 'xmlFile'.
     * 
     * @return the value of field 'XmlFile'.
     */
    public java.lang.String getXmlFile(
    ) {
        return this._xmlFile;
    }

    /**
     * Sets the value of field 'conversionFile'.
     * 
     * @param conversionFile the value of field 'conversionFile'.
     */
    public void setConversionFile(
            final java.lang.String conversionFile) {
        this._conversionFile = conversionFile;
    }

    /**
     * Sets the value of field 'file'.
     * 
     * @param file the value of field 'file'.
     */
    public void setFile(
            final java.lang.String file) {
        this._file = file;
    }

    /**
     * Sets the value of field 'fileType'.
     * 
     * @param fileType the value of field 'fileType'.
     */
    public void setFileType(
            final java.lang.String fileType) {
        this._fileType = fileType;
    }

    /**
     * Sets the value of field 'locationID'.
     * 
     * @param locationID the value of field 'locationID'.
     */
    public void setLocationID(
            final java.lang.String locationID) {
        this._locationID = locationID;
    }

    /**
     * Sets the value of field 'locationIdPrefix'.
     * 
     * @param locationIdPrefix the value of field 'locationIdPrefix'.
     */
    public void setLocationIdPrefix(
            final java.lang.String locationIdPrefix) {
        this._locationIdPrefix = locationIdPrefix;
    }

    /**
     * Sets the value of field 'parameterID'.
     * 
     * @param parameterID the value of field 'parameterID'.
     */
    public void setParameterID(
            final java.lang.String parameterID) {
        this._parameterID = parameterID;
    }

    /**
     * Sets the value of field 'xmlFile'.
     * 
     * @param xmlFile the value of field 'xmlFile'.
     */
    public void setXmlFile(
            final java.lang.String xmlFile) {
        this._xmlFile = xmlFile;
    }

}
