package nl.ixvodex.fews.castor;

/**
 * Class AggregationTimeSpanValueFunctionComplexType.
 */
public class AggregationTimeSpanValueFunctionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _value;


      //----------------/
     //- Constructors -/
    //----------------/

    public AggregationTimeSpanValueFunctionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AggregationTimeSpanValueFunctionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'value'.
     * 
     * @return the value of field 'Value'.
     */
    public java.lang.String getValue(
    ) {
        return this._value;
    }

}
