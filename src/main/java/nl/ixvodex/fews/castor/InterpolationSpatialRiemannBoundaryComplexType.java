package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialRiemannBoundaryComplexType.
 */
public class InterpolationSpatialRiemannBoundaryComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _borderAttributeId;

    private java.lang.String _angleAttributeId;

    private java.lang.String _coarseGridLocationAttributeId;

    private java.lang.String _weightAttributeId;

    private nl.ixvodex.fews.castor.InterpolationSpatialRiemannBoundaryComplexTypeSequence _interpolationSpatialRiemannBoundaryComplexTypeSequence;

    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial.InterpolationSpatialRiemannBoundaryFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialRiemannBoundaryComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial.InterpolationSpatialRiemannBoundaryFunction");
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialRiemannBoundaryComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'angleAttributeId'.
     * 
     * @return the value of field 'AngleAttributeId'.
     */
    public java.lang.String getAngleAttributeId(
    ) {
        return this._angleAttributeId;
    }

    /**
     * Returns the value of field 'borderAttributeId'.
     * 
     * @return the value of field 'BorderAttributeId'.
     */
    public java.lang.String getBorderAttributeId(
    ) {
        return this._borderAttributeId;
    }

    /**
     * Returns the value of field 'className'.
     * 
     * @return the value of field 'ClassName'.
     */
    public java.lang.String getClassName(
    ) {
        return this._className;
    }

    /**
     * Returns the value of field 'coarseGridLocationAttributeId'.
     * 
     * @return the value of field 'CoarseGridLocationAttributeId'.
     */
    public java.lang.String getCoarseGridLocationAttributeId(
    ) {
        return this._coarseGridLocationAttributeId;
    }

    /**
     * Returns the value of field 'interpolationSpatialRiemannBoundaryComplexTypeSequence'.
     * 
     * @return the value of field 'InterpolationSpatialRiemannBoundaryComplexTypeSequence'.
     */
    public nl.ixvodex.fews.castor.InterpolationSpatialRiemannBoundaryComplexTypeSequence getInterpolationSpatialRiemannBoundaryComplexTypeSequence(
    ) {
        return this._interpolationSpatialRiemannBoundaryComplexTypeSequence;
    }

    /**
     * Returns the value of field 'weightAttributeId'.
     * 
     * @return the value of field 'WeightAttributeId'.
     */
    public java.lang.String getWeightAttributeId(
    ) {
        return this._weightAttributeId;
    }

    /**
     * Sets the value of field 'className'.
     * 
     * @param className the value of field 'className'.
     */
    public void setClassName(
            final java.lang.String className) {
        this._className = className;
    }

}
