package nl.ixvodex.fews.castor;

/**
 * Class GridPlotGroupComplexTypeChoice.
 */
public class GridPlotGroupComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GridPlotGroupComplexTypeChoiceItem _gridPlotGroupComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridPlotGroupComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.GridPlotGroupComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'gridPlotGroupComplexTypeChoiceItem'.
     * 
     * @return the value of field 'GridPlotGroupComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.GridPlotGroupComplexTypeChoiceItem getGridPlotGroupComplexTypeChoiceItem(
    ) {
        return this._gridPlotGroupComplexTypeChoiceItem;
    }

    /**
     * Sets the value of field 'gridPlotGroupComplexTypeChoiceItem'.
     * 
     * @param gridPlotGroupComplexTypeChoiceItem the value of field 'gridPlotGroupComplexTypeChoiceItem'.
     */
    public void setGridPlotGroupComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.GridPlotGroupComplexTypeChoiceItem gridPlotGroupComplexTypeChoiceItem) {
        this._gridPlotGroupComplexTypeChoiceItem = gridPlotGroupComplexTypeChoiceItem;
    }

}
