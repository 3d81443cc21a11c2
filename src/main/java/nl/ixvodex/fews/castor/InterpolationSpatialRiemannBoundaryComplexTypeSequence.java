package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialRiemannBoundaryComplexTypeSequence.
 */
public class InterpolationSpatialRiemannBoundaryComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _uCoarseGridLocationAttributeId;

    private java.lang.String _uWeightAttributeId;

    private java.lang.String _vCoarseGridLocationAttributeId;

    private java.lang.String _vWeightAttributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialRiemannBoundaryComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialRiemannBoundaryComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'uCoarseGridLocationAttributeId'.
     * 
     * @return the value of field 'UCoarseGridLocationAttributeId'.
     */
    public java.lang.String getUCoarseGridLocationAttributeId(
    ) {
        return this._uCoarseGridLocationAttributeId;
    }

    /**
     * Returns the value of field 'uWeightAttributeId'.
     * 
     * @return the value of field 'UWeightAttributeId'.
     */
    public java.lang.String getUWeightAttributeId(
    ) {
        return this._uWeightAttributeId;
    }

    /**
     * Returns the value of field 'vCoarseGridLocationAttributeId'.
     * 
     * @return the value of field 'VCoarseGridLocationAttributeId'.
     */
    public java.lang.String getVCoarseGridLocationAttributeId(
    ) {
        return this._vCoarseGridLocationAttributeId;
    }

    /**
     * Returns the value of field 'vWeightAttributeId'.
     * 
     * @return the value of field 'VWeightAttributeId'.
     */
    public java.lang.String getVWeightAttributeId(
    ) {
        return this._vWeightAttributeId;
    }

}
