package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesFileComplexType.
 */
public class TimeSeriesFileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _fileLocation;

    private nl.ixvodex.fews.castor.HardThreshold _hardThreshold;

    private java.lang.String _name;

    private nl.ixvodex.fews.castor.SoftThreshold _softThreshold;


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
    public nl.ixvodex.fews.castor.HardThreshold getHardThreshold(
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
    public nl.ixvodex.fews.castor.SoftThreshold getSoftThreshold(
    ) {
        return this._softThreshold;
    }

    /**
     * Sets the value of field 'fileLocation'.
     * 
     * @param fileLocation the value of field 'fileLocation'.
     */
    public void setFileLocation(
            final java.lang.String fileLocation) {
        this._fileLocation = fileLocation;
    }

    /**
     * Sets the value of field 'hardThreshold'.
     * 
     * @param hardThreshold the value of field 'hardThreshold'.
     */
    public void setHardThreshold(
            final nl.ixvodex.fews.castor.HardThreshold hardThreshold) {
        this._hardThreshold = hardThreshold;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'softThreshold'.
     * 
     * @param softThreshold the value of field 'softThreshold'.
     */
    public void setSoftThreshold(
            final nl.ixvodex.fews.castor.SoftThreshold softThreshold) {
        this._softThreshold = softThreshold;
    }

}
