package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialInputAverageTimesOutputAreaComplexType.
 */
public class InterpolationSpatialInputAverageTimesOutputAreaComplexType extends FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _maximumValue;

    private float _minimumValue;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialInputAverageTimesOutputAreaComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialInputAverageTimesOutputAreaComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'maximumValue'.
     * 
     * @return the value of field 'MaximumValue'.
     */
    public float getMaximumValue(
    ) {
        return this._maximumValue;
    }

    /**
     * Returns the value of field 'minimumValue'.
     * 
     * @return the value of field 'MinimumValue'.
     */
    public float getMinimumValue(
    ) {
        return this._minimumValue;
    }

}
