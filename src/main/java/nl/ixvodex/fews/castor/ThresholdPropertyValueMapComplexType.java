/*
 * Holds one entry of a threshold property's map list, pairing a threshold id with a string value.
 * ThresholdPropertyComplexType collects these entries through addMap, and its descriptor creates
 * each one with the no-argument constructor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ThresholdPropertyValueMapComplexType.
 * 
 * Bound through ThresholdPropertyValueMapComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class ThresholdPropertyValueMapComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _value.
     */
    private java.lang.String _value;

    /**
     * Field _thresholdId.
     */
    private java.lang.String _thresholdId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdPropertyValueMapComplexType() {
        // Both fields start as null until the setters fill them.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getThresholdId() {
        return this._thresholdId;
    }

    public java.lang.String getValue() {
        return this._value;
    }

    public void setThresholdId(final java.lang.String thresholdId) {
        // No checks are made, so a null or repeated id is stored exactly as given.
        this._thresholdId = thresholdId;
    }

    public void setValue(final java.lang.String value) {
        this._value = value;
    }

}
