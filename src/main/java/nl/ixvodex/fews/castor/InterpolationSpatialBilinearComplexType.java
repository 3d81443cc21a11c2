package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialBilinearComplexType.
 */
public class InterpolationSpatialBilinearComplexType extends FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.InterpolationEnumStringType _interpolationType;

    private nl.ixvodex.fews.castor.types.ValuesEnumStringType _valueOption;

    private int _numberOfPoints;

    private nl.ixvodex.fews.castor.DistanceGeographicComplexType _distanceParameters;

    private nl.ixvodex.fews.castor.DebugComplexType _debug;

    private float _minimumValue;

    private java.lang.String _overrulingXAttribute;

    private java.lang.String _overrulingYAttribute;

    private nl.ixvodex.fews.castor.OutputGeometryComplexType _outputGeometry;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialBilinearComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialBilinearComplexType()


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
     * Returns the value of field 'outputGeometry'.
     * 
     * @return the value of field 'OutputGeometry'.
     */
    public nl.ixvodex.fews.castor.OutputGeometryComplexType getOutputGeometry(
    ) {
        return this._outputGeometry;
    }

    /**
     * Returns the value of field 'overrulingXAttribute'.
     * 
     * @return the value of field 'OverrulingXAttribute'.
     */
    public java.lang.String getOverrulingXAttribute(
    ) {
        return this._overrulingXAttribute;
    }

    /**
     * Returns the value of field 'overrulingYAttribute'.
     * 
     * @return the value of field 'OverrulingYAttribute'.
     */
    public java.lang.String getOverrulingYAttribute(
    ) {
        return this._overrulingYAttribute;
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

}
