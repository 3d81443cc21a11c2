package nl.ixvodex.fews.castor;

/**
 * Class ConditionComplexType.
 */
public class ConditionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _variable;

    private java.lang.String _operator;

    private java.lang.String _value;

    private java.lang.String _logical;


      //----------------/
     //- Constructors -/
    //----------------/

    public ConditionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ConditionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'logical'.
     * 
     * @return the value of field 'Logical'.
     */
    public java.lang.String getLogical(
    ) {
        return this._logical;
    }

    /**
     * Returns the value of field 'operator'.
     * 
     * @return the value of field 'Operator'.
     */
    public java.lang.String getOperator(
    ) {
        return this._operator;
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
     * Returns the value of field 'variable'.
     * 
     * @return the value of field 'Variable'.
     */
    public java.lang.String getVariable(
    ) {
        return this._variable;
    }

    /**
     * Sets the value of field 'variable'.
     * 
     * @param variable the value of field 'variable'.
     */
    public void setVariable(
            final java.lang.String variable) {
        this._variable = variable;
    }

    /**
     * Sets the value of field 'operator'.
     * 
     * @param operator the value of field 'operator'.
     */
    public void setOperator(
            final java.lang.String operator) {
        this._operator = operator;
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

    /**
     * Sets the value of field 'logical'.
     * 
     * @param logical the value of field 'logical'.
     */
    public void setLogical(
            final java.lang.String logical) {
        this._logical = logical;
    }

}
