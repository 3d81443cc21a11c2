package nl.ixvodex.fews.castor;

/**
 * Class AggregationComplexType.
 */
public class AggregationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _rule;


      //----------------/
     //- Constructors -/
    //----------------/

    public AggregationComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AggregationComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'rule'.
     * 
     * @return the value of field 'Rule'.
     */
    public java.lang.String getRule(
    ) {
        return this._rule;
    }

    /**
     * Sets the value of field 'rule'.
     * 
     * @param rule the value of field 'rule'.
     */
    public void setRule(
            final java.lang.String rule) {
        this._rule = rule;
    }

}
