package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialTriangulationComplexType.
 */
public class InterpolationSpatialTriangulationComplexType extends FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.SpatialExtrapolationOptionEnumStringType _extrapolationOption;

    private nl.ixvodex.fews.castor.types.InterpolationEnumStringType _interpolationType;

    private int _numberOfPoints;

    private nl.ixvodex.fews.castor.DebugComplexType _debug;

    private float _minimumValue;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialTriangulationComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialTriangulationComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'debug'.
     * 
     * @return the value of field 'Debug'.
     */
    public nl.ixvodex.fews.castor.DebugComplexType getDebug(
    ) {
        return this._debug;
    }

    /**
     * Returns the value of field 'extrapolationOption'.
     * 
     * @return the value of field 'ExtrapolationOption'.
     */
    public nl.ixvodex.fews.castor.types.SpatialExtrapolationOptionEnumStringType getExtrapolationOption(
    ) {
        return this._extrapolationOption;
    }

    /**
     * Returns the value of field 'interpolationType'.
     * 
     * @return the value of field 'InterpolationType'.
     */
    public nl.ixvodex.fews.castor.types.InterpolationEnumStringType getInterpolationType(
    ) {
        return this._interpolationType;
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

    /**
     * Returns the value of field 'numberOfPoints'.
     * 
     * @return the value of field 'NumberOfPoints'.
     */
    public int getNumberOfPoints(
    ) {
        return this._numberOfPoints;
    }

    /**
     * Sets the value of field 'debug'.
     * 
     * @param debug the value of field 'debug'.
     */
    public void setDebug(
            final nl.ixvodex.fews.castor.DebugComplexType debug) {
        this._debug = debug;
    }

    /**
     * Sets the value of field 'extrapolationOption'.
     * 
     * @param extrapolationOption the value of field
     * 'extrapolationOption'.
     */
    public void setExtrapolationOption(
            final nl.ixvodex.fews.castor.types.SpatialExtrapolationOptionEnumStringType extrapolationOption) {
        this._extrapolationOption = extrapolationOption;
    }

    /**
     * Sets the value of field 'interpolationType'.
     * 
     * @param interpolationType the value of field
     * 'interpolationType'.
     */
    public void setInterpolationType(
            final nl.ixvodex.fews.castor.types.InterpolationEnumStringType interpolationType) {
        this._interpolationType = interpolationType;
    }

    /**
     * Sets the value of field 'minimumValue'.
     * 
     * @param minimumValue the value of field 'minimumValue'.
     */
    public void setMinimumValue(
            final float minimumValue) {
        this._minimumValue = minimumValue;
    }

    /**
     * Sets the value of field 'numberOfPoints'.
     * 
     * @param numberOfPoints the value of field 'numberOfPoints'.
     */
    public void setNumberOfPoints(
            final int numberOfPoints) {
        this._numberOfPoints = numberOfPoints;
    }

}
