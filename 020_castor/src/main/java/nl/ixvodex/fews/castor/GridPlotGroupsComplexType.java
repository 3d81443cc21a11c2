package nl.ixvodex.fews.castor;

/**
 * Class GridPlotGroupsComplexType.
 */
public class GridPlotGroupsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _gridPlotGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridPlotGroupsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.GridPlotGroupsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'gridPlotGroup'.
     * 
     * @return the value of field 'GridPlotGroup'.
     */
    public java.lang.String getGridPlotGroup(
    ) {
        return this._gridPlotGroup;
    }

    /**
     * Sets the value of field 'gridPlotGroup'.
     * 
     * @param gridPlotGroup the value of field 'gridPlotGroup'.
     */
    public void setGridPlotGroup(
            final java.lang.String gridPlotGroup) {
        this._gridPlotGroup = gridPlotGroup;
    }

}
