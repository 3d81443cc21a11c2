package nl.ixvodex.fews.castor;

/**
 * Class DeprecatedThresholdExpiryTimeComplexType.
 */
public class DeprecatedThresholdExpiryTimeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.CalendarTimeSpanComplexType _thresholdExpiryTime;


      //----------------/
     //- Constructors -/
    //----------------/

    public DeprecatedThresholdExpiryTimeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DeprecatedThresholdExpiryTimeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'thresholdExpiryTime'.
     * 
     * @return the value of field 'ThresholdExpiryTime'.
     */
    public nl.ixvodex.fews.castor.CalendarTimeSpanComplexType getThresholdExpiryTime(
    ) {
        return this._thresholdExpiryTime;
    }

    /**
     * Sets the value of field 'thresholdExpiryTime'.
     * 
     * @param thresholdExpiryTime the value of field 'thresholdExpiryTime'.
     */
    public void setThresholdExpiryTime(
            final nl.ixvodex.fews.castor.CalendarTimeSpanComplexType thresholdExpiryTime) {
        this._thresholdExpiryTime = thresholdExpiryTime;
    }

}
