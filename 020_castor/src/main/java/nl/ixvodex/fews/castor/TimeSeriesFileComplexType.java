package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesFileComplexType.
 */
public class TimeSeriesFileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _fileLocation;

    private java.lang.String _hardThreshold;

    private java.lang.String _name;

    private java.lang.String _softThreshold;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesFileComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesFileComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'fileLocation'.
     * 
     * @return the value of field 'FileLocation'.
     */
    public java.lang.String getFileLocation(
    ) {
        return this._fileLocation;
    }

    /**
     * Returns the value of field 'hardThreshold'.
     * 
     * @return the value of field 'HardThreshold'.
     */
    public java.lang.String getHardThreshold(
    ) {
        return this._hardThreshold;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'softThreshold'.
     * 
     * @return the value of field 'SoftThreshold'.
     */
    public java.lang.String getSoftThreshold(
    ) {
        return this._softThreshold;
    }

}
