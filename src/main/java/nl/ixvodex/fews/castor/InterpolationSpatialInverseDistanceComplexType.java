package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialInverseDistanceComplexType.
 */
public class InterpolationSpatialInverseDistanceComplexType extends FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private InputVariableComplexType _inputVariable;

    private int _numberOfPoints;

    private float _searchRadius;

    private double _inverseDistancePower;

    /**
     * -999.99: not configured (no truncation), as the transformation process reads it.
     */
    private float _maximumValue = -999.99F;

    private float _minimumValue = -999.99F;

    private nl.ixvodex.fews.castor.InterpolationSpatialInverseDistanceComplexTypeChoice2 _interpolationSpatialInverseDistanceComplexTypeChoice2;

    private boolean _excludePointOfOrigin;

    private nl.ixvodex.fews.castor.InterpolationSpatialInverseDistanceComplexTypeChoice _interpolationSpatialInverseDistanceComplexTypeChoice;

    private double _xMultiplier;

    private double _yMultiplier;

    private double _zMultiplier;

    private java.lang.String _distanceGeoDatum;

    private nl.ixvodex.fews.castor.OutputGeometryComplexType _outputGeometry;


    private OutputVariableComplexType _outputVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialInverseDistanceComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial.InterpolationSpatialInverseDistanceFunction");
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialInverseDistanceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'distanceGeoDatum'.
     * 
     * @return the value of field 'DistanceGeoDatum'.
     */
    public java.lang.String getDistanceGeoDatum(
    ) {
        return this._distanceGeoDatum;
    }

    /**
     * Returns the value of field 'excludePointOfOrigin'.
     * 
     * @return the value of field 'ExcludePointOfOrigin'.
     */
    public boolean getExcludePointOfOrigin(
    ) {
        return this._excludePointOfOrigin;
    }

    /**
     * Returns the value of field 'interpolationSpatialInverseDistanceComplexTypeChoice'.
     * 
     * @return the value of field 'InterpolationSpatialInverseDistanceComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.InterpolationSpatialInverseDistanceComplexTypeChoice getInterpolationSpatialInverseDistanceComplexTypeChoice(
    ) {
        return this._interpolationSpatialInverseDistanceComplexTypeChoice;
    }

    /**
     * Returns the value of field 'interpolationSpatialInverseDistanceComplexTypeChoice2'.
     * 
     * @return the value of field 'InterpolationSpatialInverseDistanceComplexTypeChoice2'.
     */
    public nl.ixvodex.fews.castor.InterpolationSpatialInverseDistanceComplexTypeChoice2 getInterpolationSpatialInverseDistanceComplexTypeChoice2(
    ) {
        return this._interpolationSpatialInverseDistanceComplexTypeChoice2;
    }

    /**
     * Returns the value of field 'inverseDistancePower'.
     * 
     * @return the value of field 'InverseDistancePower'.
     */
    public double getInverseDistancePower(
    ) {
        return this._inverseDistancePower;
    }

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
     * Returns the value of field 'searchRadius'.
     * 
     * @return the value of field 'SearchRadius'.
     */
    public float getSearchRadius(
    ) {
        return this._searchRadius;
    }

    /**
     * Returns the value of field 'xMultiplier'.
     * 
     * @return the value of field 'XMultiplier'.
     */
    public double getXMultiplier(
    ) {
        return this._xMultiplier;
    }

    /**
     * Returns the value of field 'yMultiplier'.
     * 
     * @return the value of field 'YMultiplier'.
     */
    public double getYMultiplier(
    ) {
        return this._yMultiplier;
    }

    /**
     * Returns the value of field 'zMultiplier'.
     * 
     * @return the value of field 'ZMultiplier'.
     */
    public double getZMultiplier(
    ) {
        return this._zMultiplier;
    }

    public InputVariableComplexType getInputVariable() {
        return this._inputVariable;
    }

    public OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    public void setInputVariable(final InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

    public void setOutputVariable(final OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

    public void setNumberOfPoints(final int numberOfPoints) {
        this._numberOfPoints = numberOfPoints;
    }

    public void setSearchRadius(final float searchRadius) {
        this._searchRadius = searchRadius;
    }

    public void setInverseDistancePower(final double inverseDistancePower) {
        this._inverseDistancePower = inverseDistancePower;
    }

    public void setMaximumValue(final float maximumValue) {
        this._maximumValue = maximumValue;
    }

    public void setMinimumValue(final float minimumValue) {
        this._minimumValue = minimumValue;
    }

}
