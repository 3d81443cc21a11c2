package nl.ixvodex.fews.castor;

/**
 * Class AggregationTimeSpanValueComplexType.
 */
public class AggregationTimeSpanValueComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _value;


      //----------------/
     //- Constructors -/
    //----------------/

    public AggregationTimeSpanValueComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AggregationTimeSpanValueComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'value'.
     * 
     * @return the value of field 'Value'.
     */
    public float getValue(
    ) {
        return this._value;
    }

}
