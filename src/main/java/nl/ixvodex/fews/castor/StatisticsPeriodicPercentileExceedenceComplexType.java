package nl.ixvodex.fews.castor;

/**
 * Class StatisticsPeriodicPercentileExceedenceComplexType.
 */
public class StatisticsPeriodicPercentileExceedenceComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _value;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsPeriodicPercentileExceedenceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StatisticsPeriodicPercentileExceedenceComplexType()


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
