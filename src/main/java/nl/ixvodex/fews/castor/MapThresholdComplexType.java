package nl.ixvodex.fews.castor;

/**
 * Class MapThresholdComplexType.
 */
public class MapThresholdComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _thresholdId;

    private java.lang.String _value;


      //----------------/
     //- Constructors -/
    //----------------/

    public MapThresholdComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MapThresholdComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'thresholdId'.
     * 
     * @return the value of field 'ThresholdId'.
     */
    public java.lang.String getThresholdId(
    ) {
        return this._thresholdId;
    }

    /**
     * Returns the value of field 'value'.
     * 
     * @return the value of field 'Value'.
     */
    public java.lang.String getValue(
    ) {
        return this._value;
    }

    /**
     * Sets the value of field 'thresholdId'.
     * 
     * @param thresholdId the value of field 'thresholdId'.
     */
    public void setThresholdId(
            final java.lang.String thresholdId) {
        this._thresholdId = thresholdId;
    }

    /**
     * Sets the value of field 'value'.
     * 
     * @param value the value of field 'value'.
     */
    public void setValue(
            final java.lang.String value) {
        this._value = value;
    }

}
