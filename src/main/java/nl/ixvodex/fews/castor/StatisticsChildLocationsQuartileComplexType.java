package nl.ixvodex.fews.castor;

/**
 * Class StatisticsChildLocationsQuartileComplexType.
 */
public class StatisticsChildLocationsQuartileComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _value;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsChildLocationsQuartileComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StatisticsChildLocationsQuartileComplexType()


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
