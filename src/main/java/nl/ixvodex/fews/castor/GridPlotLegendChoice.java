package nl.ixvodex.fews.castor;

/**
 * Class GridPlotLegendChoice.
 */
public class GridPlotLegendChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GridPlotBarLegendComplexType _barLegend;

    private java.lang.String _legendStyle;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridPlotLegendChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.GridPlotLegendChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'barLegend'.
     * 
     * @return the value of field 'BarLegend'.
     */
    public nl.ixvodex.fews.castor.GridPlotBarLegendComplexType getBarLegend(
    ) {
        return this._barLegend;
    }

    /**
     * Returns the value of field 'legendStyle'.
     * 
     * @return the value of field 'LegendStyle'.
     */
    public java.lang.String getLegendStyle(
    ) {
        return this._legendStyle;
    }

    /**
     * Sets the value of field 'barLegend'.
     * 
     * @param barLegend the value of field 'barLegend'.
     */
    public void setBarLegend(
            final nl.ixvodex.fews.castor.GridPlotBarLegendComplexType barLegend) {
        this._barLegend = barLegend;
    }

    /**
     * Sets the value of field 'legendStyle'.
     * 
     * @param legendStyle the value of field 'legendStyle'.
     */
    public void setLegendStyle(
            final java.lang.String legendStyle) {
        this._legendStyle = legendStyle;
    }

}
