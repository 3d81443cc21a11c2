package nl.ixvodex.fews.castor;

/**
 * Class StatisticsMultipleTimeQuartileComplexType.
 */
public class StatisticsMultipleTimeQuartileComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _value;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsMultipleTimeQuartileComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StatisticsMultipleTimeQuartileComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'value'.
     * 
     * @return the value of field 'Value'.
     */
    public int getValue(
    ) {
        return this._value;
    }

    /**
     * Sets the value of field 'value'.
     * 
     * @param value the value of field 'value'.
     */
    public void setValue(
            final int value) {
        this._value = value;
    }

}
