package nl.ixvodex.fews.castor;

/**
 * Class GridPlotGroupComplexTypeChoiceItem.
 */
public class GridPlotGroupComplexTypeChoiceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GridPlotGroupComplexType _gridPlotGroup;

    private nl.ixvodex.fews.castor.GridPlotComplexType _gridPlot;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridPlotGroupComplexTypeChoiceItem() {
        super();
    } //-- nl.ixvodex.fews.castor.GridPlotGroupComplexTypeChoiceItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'gridPlot'.
     * 
     * @return the value of field 'GridPlot'.
     */
    public nl.ixvodex.fews.castor.GridPlotComplexType getGridPlot(
    ) {
        return this._gridPlot;
    }

    /**
     * Returns the value of field 'gridPlotGroup'.
     * 
     * @return the value of field 'GridPlotGroup'.
     */
    public nl.ixvodex.fews.castor.GridPlotGroupComplexType getGridPlotGroup(
    ) {
        return this._gridPlotGroup;
    }

    /**
     * Sets the value of field 'gridPlot'.
     * 
     * @param gridPlot the value of field 'gridPlot'.
     */
    public void setGridPlot(
            final nl.ixvodex.fews.castor.GridPlotComplexType gridPlot) {
        this._gridPlot = gridPlot;
    }

    /**
     * Sets the value of field 'gridPlotGroup'.
     * 
     * @param gridPlotGroup the value of field 'gridPlotGroup'.
     */
    public void setGridPlotGroup(
            final nl.ixvodex.fews.castor.GridPlotGroupComplexType gridPlotGroup) {
        this._gridPlotGroup = gridPlotGroup;
    }

}
