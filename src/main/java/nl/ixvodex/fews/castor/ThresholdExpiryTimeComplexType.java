package nl.ixvodex.fews.castor;

/**
 * Class ThresholdExpiryTimeComplexType.
 */
public class ThresholdExpiryTimeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeStepComplexType _thresholdExpiryTime;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdExpiryTimeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ThresholdExpiryTimeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'thresholdExpiryTime'.
     * 
     * @return the value of field 'ThresholdExpiryTime'.
     */
    public nl.ixvodex.fews.castor.TimeStepComplexType getThresholdExpiryTime(
    ) {
        return this._thresholdExpiryTime;
    }

    /**
     * Sets the value of field 'thresholdExpiryTime'.
     * 
     * @param thresholdExpiryTime the value of field 'thresholdExpiryTime'.
     */
    public void setThresholdExpiryTime(
            final nl.ixvodex.fews.castor.TimeStepComplexType thresholdExpiryTime) {
        this._thresholdExpiryTime = thresholdExpiryTime;
    }

}
