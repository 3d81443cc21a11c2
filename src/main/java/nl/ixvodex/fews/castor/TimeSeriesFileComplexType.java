package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesFileComplexType.
 */
public class TimeSeriesFileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _fileLocation;

    private nl.ixvodex.fews.castor.ThresholdComplexType _hardThreshold;

    private java.lang.String _name;

    private nl.ixvodex.fews.castor.ThresholdComplexType _softThreshold;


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
    public nl.ixvodex.fews.castor.ThresholdComplexType getHardThreshold(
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
    public nl.ixvodex.fews.castor.ThresholdComplexType getSoftThreshold(
    ) {
        return this._softThreshold;
    }

    public void setFileLocation(
            final java.lang.String fileLocation) {
        this._fileLocation = fileLocation;
    }

    public void setHardThreshold(
            final nl.ixvodex.fews.castor.ThresholdComplexType hardThreshold) {
        this._hardThreshold = hardThreshold;
    }

    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    public void setSoftThreshold(
            final nl.ixvodex.fews.castor.ThresholdComplexType softThreshold) {
        this._softThreshold = softThreshold;
    }

}
