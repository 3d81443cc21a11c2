package nl.ixvodex.fews.castor;

/**
 * Class MonthLimitFunctionComplexType.
 */
public class MonthLimitFunctionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _function;


      //----------------/
     //- Constructors -/
    //----------------/

    public MonthLimitFunctionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MonthLimitFunctionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'function'.
     * 
     * @return the value of field 'Function'.
     */
    public java.lang.String getFunction(
    ) {
        return this._function;
    }

    /**
     * Sets the value of field 'function'.
     * 
     * @param function the value of field 'function'.
     */
    public void setFunction(
            final java.lang.String function) {
        this._function = function;
    }

}
