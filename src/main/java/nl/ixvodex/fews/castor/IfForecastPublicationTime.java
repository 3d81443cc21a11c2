package nl.ixvodex.fews.castor;

/**
 * Class IfForecastPublicationTime.
 */
public class IfForecastPublicationTime implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.OperatorForDateTimeType _operator;

    private nl.ixvodex.fews.castor.Value _value;


      //----------------/
     //- Constructors -/
    //----------------/

    public IfForecastPublicationTime() {
        super();
    } //-- nl.ixvodex.fews.castor.IfForecastPublicationTime()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'operator'.
     * 
     * @return the value of field 'Operator'.
     */
    public nl.ixvodex.fews.castor.types.OperatorForDateTimeType getOperator(
    ) {
        return this._operator;
    }

    /**
     * Returns the value of field 'value'.
     * 
     * @return the value of field 'Value'.
     */
    public nl.ixvodex.fews.castor.Value getValue(
    ) {
        return this._value;
    }

    /**
     * Sets the value of field 'operator'.
     * 
     * @param operator the value of field 'operator'.
     */
    public void setOperator(
            final nl.ixvodex.fews.castor.types.OperatorForDateTimeType operator) {
        this._operator = operator;
    }

    /**
     * Sets the value of field 'value'.
     * 
     * @param value the value of field 'value'.
     */
    public void setValue(
            final nl.ixvodex.fews.castor.Value value) {
        this._value = value;
    }

}
