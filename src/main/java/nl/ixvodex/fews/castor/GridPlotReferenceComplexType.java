package nl.ixvodex.fews.castor;

/**
 * Class GridPlotReferenceComplexType.
 */
public class GridPlotReferenceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _gridPlotId;

    private java.lang.String _gridDisplayFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridPlotReferenceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.GridPlotReferenceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'gridDisplayFile'.
     * 
     * @return the value of field 'GridDisplayFile'.
     */
    public java.lang.String getGridDisplayFile(
    ) {
        return this._gridDisplayFile;
    }

    /**
     * Returns the value of field 'gridPlotId'.
     * 
     * @return the value of field 'GridPlotId'.
     */
    public java.lang.String getGridPlotId(
    ) {
        return this._gridPlotId;
    }

    /**
     * Sets the value of field 'gridDisplayFile'.
     * 
     * @param gridDisplayFile the value of field 'gridDisplayFile'.
     */
    public void setGridDisplayFile(
            final java.lang.String gridDisplayFile) {
        this._gridDisplayFile = gridDisplayFile;
    }

    /**
     * Sets the value of field 'gridPlotId'.
     * 
     * @param gridPlotId the value of field 'gridPlotId'.
     */
    public void setGridPlotId(
            final java.lang.String gridPlotId) {
        this._gridPlotId = gridPlotId;
    }

}
