package nl.ixvodex.fews.castor;

/**
 * Class DayOfMonthWithAggregationPeriodComplexType.
 */
public class DayOfMonthWithAggregationPeriodComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _value;

    private java.lang.String _start;

    private java.lang.String _end;


      //----------------/
     //- Constructors -/
    //----------------/

    public DayOfMonthWithAggregationPeriodComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DayOfMonthWithAggregationPeriodComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'end'.
     * 
     * @return the value of field 'End'.
     */
    public java.lang.String getEnd(
    ) {
        return this._end;
    }

    /**
     * Returns the value of field 'start'.
     * 
     * @return the value of field 'Start'.
     */
    public java.lang.String getStart(
    ) {
        return this._start;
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

}
