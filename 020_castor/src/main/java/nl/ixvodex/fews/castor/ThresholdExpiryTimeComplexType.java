package nl.ixvodex.fews.castor;

/**
 * Class ThresholdExpiryTimeComplexType.
 */
public class ThresholdExpiryTimeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ThresholdExpiryTimeComplexType _thresholdExpiryTime;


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
    public nl.ixvodex.fews.castor.ThresholdExpiryTimeComplexType getThresholdExpiryTime(
    ) {
        return this._thresholdExpiryTime;
    }

}
