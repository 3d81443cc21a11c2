package nl.ixvodex.fews.castor;

/**
 * Class ChartFormatComplexTypeSequence.
 */
public class ChartFormatComplexTypeSequence implements java.io.Serializable {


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

    public ChartFormatComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.ChartFormatComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deletePlotBackgroundOpaquenessPercentage(
    ) {
        this._hasPlotBackgroundOpaquenessPercentage= false;
    }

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

    /**
     * Sets the value of field 'plotBackgroundColor'.
     * 
     * @param plotBackgroundColor the value of field 'plotBackgroundColor'.
     */
    public void setPlotBackgroundColor(
            final java.lang.String plotBackgroundColor) {
        this._plotBackgroundColor = plotBackgroundColor;
    }

    /**
     * Sets the value of field 'plotBackgroundOpaquenessPercentage'.
     * 
     * @param plotBackgroundOpaquenessPercentage the value of field 'plotBackgroundOpaquenessPercentage'.
     */
    public void setPlotBackgroundOpaquenessPercentage(
            final double plotBackgroundOpaquenessPercentage) {
        this._plotBackgroundOpaquenessPercentage = plotBackgroundOpaquenessPercentage;
        this._hasPlotBackgroundOpaquenessPercentage = true;
    }

}
