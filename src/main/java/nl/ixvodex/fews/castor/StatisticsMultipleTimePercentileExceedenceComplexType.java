package nl.ixvodex.fews.castor;

/**
 * Class StatisticsMultipleTimePercentileExceedenceComplexType.
 */
public class StatisticsMultipleTimePercentileExceedenceComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _value;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsMultipleTimePercentileExceedenceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StatisticsMultipleTimePercentileExceedenceComplexType()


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

    /**
     * Sets the value of field 'value'.
     * 
     * @param value the value of field 'value'.
     */
    public void setValue(
            final float value) {
        this._value = value;
    }

}
