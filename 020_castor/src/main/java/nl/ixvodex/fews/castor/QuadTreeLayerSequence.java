package nl.ixvodex.fews.castor;

/**
 * Class QuadTreeLayerSequence.
 */
public class QuadTreeLayerSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GridPlotDataLayerComplexType _quadtreeSubgridVelocitiesLayer;

    private nl.ixvodex.fews.castor.GridPlotDataLayerComplexType _quadtreeWaterLevelsLayer;


      //----------------/
     //- Constructors -/
    //----------------/

    public QuadTreeLayerSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.QuadTreeLayerSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'quadtreeSubgridVelocitiesLayer'.
     * 
     * @return the value of field 'QuadtreeSubgridVelocitiesLayer'.
     */
    public nl.ixvodex.fews.castor.GridPlotDataLayerComplexType getQuadtreeSubgridVelocitiesLayer(
    ) {
        return this._quadtreeSubgridVelocitiesLayer;
    }

    /**
     * Returns the value of field 'quadtreeWaterLevelsLayer'.
     * 
     * @return the value of field 'QuadtreeWaterLevelsLayer'.
     */
    public nl.ixvodex.fews.castor.GridPlotDataLayerComplexType getQuadtreeWaterLevelsLayer(
    ) {
        return this._quadtreeWaterLevelsLayer;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Sets the value of field 'quadtreeSubgridVelocitiesLayer'.
     * 
     * @param quadtreeSubgridVelocitiesLayer the value of field 'quadtreeSubgridVelocitiesLayer'.
     */
    public void setQuadtreeSubgridVelocitiesLayer(
            final nl.ixvodex.fews.castor.GridPlotDataLayerComplexType quadtreeSubgridVelocitiesLayer) {
        this._quadtreeSubgridVelocitiesLayer = quadtreeSubgridVelocitiesLayer;
    }

    /**
     * Sets the value of field 'quadtreeWaterLevelsLayer'.
     * 
     * @param quadtreeWaterLevelsLayer the value of field 'quadtreeWaterLevelsLayer'.
     */
    public void setQuadtreeWaterLevelsLayer(
            final nl.ixvodex.fews.castor.GridPlotDataLayerComplexType quadtreeWaterLevelsLayer) {
        this._quadtreeWaterLevelsLayer = quadtreeWaterLevelsLayer;
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
