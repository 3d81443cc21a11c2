package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialKrigingComplexType.
 */
public class InterpolationSpatialKrigingComplexType extends FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.InterpolationEnumStringType _interpolationType;

    private nl.ixvodex.fews.castor.types.ValuesEnumStringType _valueOption;

    private nl.ixvodex.fews.castor.VariogramComplexType _variogram;

    private int _numberOfPoints;

    private float _regressionElevation;

    /**
     * keeps track of state for field: _regressionElevation
     */
    private boolean _hasRegressionElevation;

    private nl.ixvodex.fews.castor.DistanceGeographicComplexType _distanceParameters;

    private nl.ixvodex.fews.castor.DebugComplexType _debug;

    private float _minimumValue;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialKrigingComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialKrigingComplexType()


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
     * Returns the value of field 'distanceParameters'.
     * 
     * @return the value of field 'DistanceParameters'.
     */
    public nl.ixvodex.fews.castor.DistanceGeographicComplexType getDistanceParameters(
    ) {
        return this._distanceParameters;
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
     * Returns the value of field 'regressionElevation'.
     * 
     * @return the value of field 'RegressionElevation'.
     */
    public float getRegressionElevation(
    ) {
        return this._regressionElevation;
    }

    /**
     * Returns the value of field 'valueOption'.
     * 
     * @return the value of field 'ValueOption'.
     */
    public nl.ixvodex.fews.castor.types.ValuesEnumStringType getValueOption(
    ) {
        return this._valueOption;
    }

    /**
     * Returns the value of field 'variogram'.
     * 
     * @return the value of field 'Variogram'.
     */
    public nl.ixvodex.fews.castor.VariogramComplexType getVariogram(
    ) {
        return this._variogram;
    }

    /**
     * Method hasRegressionElevation.
     * 
     * @return true if at least one RegressionElevation has been added
     */
    public boolean hasRegressionElevation(
    ) {
        return this._hasRegressionElevation;
    }

}
