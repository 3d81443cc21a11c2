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

    private nl.ixvodex.fews.castor.FileType _fileType;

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
    public nl.ixvodex.fews.castor.FileType getFileType(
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

}
