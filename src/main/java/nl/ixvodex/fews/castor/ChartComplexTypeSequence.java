package nl.ixvodex.fews.castor;

/**
 * Class ChartComplexTypeSequence.
 */
public class ChartComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _plotBackgroundColor;

    private double _plotBackgroundOpaquenessPercentage;

    /**
     * keeps track of state for field: _plotBackgroundOpaquenessPercentage
     */
    private boolean _hasPlotBackgroundOpaquenessPercentage;


      //----------------/
     //- Constructors -/
    //----------------/

    public ChartComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.ChartComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'plotBackgroundColor'.
     * 
     * @return the value of field 'PlotBackgroundColor'.
     */
    public java.lang.String getPlotBackgroundColor(
    ) {
        return this._plotBackgroundColor;
    }

    /**
     * Returns the value of field 'plotBackgroundOpaquenessPercentage'.
     * 
     * @return the value of field 'PlotBackgroundOpaquenessPercentage'.
     */
    public double getPlotBackgroundOpaquenessPercentage(
    ) {
        return this._plotBackgroundOpaquenessPercentage;
    }

    /**
     * Method hasPlotBackgroundOpaquenessPercentage.
     * 
     * @return true if at least one PlotBackgroundOpaquenessPercentage has been added
     */
    public boolean hasPlotBackgroundOpaquenessPercentage(
    ) {
        return this._hasPlotBackgroundOpaquenessPercentage;
    }

}
