package nl.ixvodex.fews.castor;

/**
 * Class GridPlotWorkflowComplexType.
 */
public class GridPlotWorkflowComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _workflowId;

    private nl.ixvodex.fews.castor.types.ShapeTypeEnumStringType _sketchType;

    private nl.ixvodex.fews.castor.PropertiesComplexType _properties;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridPlotWorkflowComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.GridPlotWorkflowComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'properties'.
     * 
     * @return the value of field 'Properties'.
     */
    public nl.ixvodex.fews.castor.PropertiesComplexType getProperties(
    ) {
        return this._properties;
    }

    /**
     * Returns the value of field 'sketchType'.
     * 
     * @return the value of field 'SketchType'.
     */
    public nl.ixvodex.fews.castor.types.ShapeTypeEnumStringType getSketchType(
    ) {
        return this._sketchType;
    }

    /**
     * Returns the value of field 'workflowId'.
     * 
     * @return the value of field 'WorkflowId'.
     */
    public java.lang.String getWorkflowId(
    ) {
        return this._workflowId;
    }

    /**
     * Sets the value of field 'properties'.
     * 
     * @param properties the value of field 'properties'.
     */
    public void setProperties(
            final nl.ixvodex.fews.castor.PropertiesComplexType properties) {
        this._properties = properties;
    }

    /**
     * Sets the value of field 'sketchType'.
     * 
     * @param sketchType the value of field 'sketchType'.
     */
    public void setSketchType(
            final nl.ixvodex.fews.castor.types.ShapeTypeEnumStringType sketchType) {
        this._sketchType = sketchType;
    }

    /**
     * Sets the value of field 'workflowId'.
     * 
     * @param workflowId the value of field 'workflowId'.
     */
    public void setWorkflowId(
            final java.lang.String workflowId) {
        this._workflowId = workflowId;
    }

}
