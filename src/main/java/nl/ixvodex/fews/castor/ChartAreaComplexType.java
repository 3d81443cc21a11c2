package nl.ixvodex.fews.castor;

/**
 * Class ChartAreaComplexType.
 */
public class ChartAreaComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _timeSeriesList;

    private java.lang.String _color;

    private double _opaquenessPercentage;

    /**
     * keeps track of state for field: _opaquenessPercentage
     */
    private boolean _hasOpaquenessPercentage;

    private nl.ixvodex.fews.castor.ChartAreaFillLineElements _chartAreaFillLineElements;


      //----------------/
     //- Constructors -/
    //----------------/

    public ChartAreaComplexType() {
        super();
        this._timeSeriesList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ChartAreaComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'chartAreaFillLineElements'.
     * 
     * @return the value of field 'ChartAreaFillLineElements'.
     */
    public nl.ixvodex.fews.castor.ChartAreaFillLineElements getChartAreaFillLineElements(
    ) {
        return this._chartAreaFillLineElements;
    }

    /**
     * Returns the value of field 'color'.
     * 
     * @return the value of field 'Color'.
     */
    public java.lang.String getColor(
    ) {
        return this._color;
    }

    /**
     * Returns the value of field 'opaquenessPercentage'.
     * 
     * @return the value of field 'OpaquenessPercentage'.
     */
    public double getOpaquenessPercentage(
    ) {
        return this._opaquenessPercentage;
    }

    /**
     * Method getTimeSeries.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.TimeSeriesChoice at the given index
     */
    public nl.ixvodex.fews.castor.TimeSeriesChoice getTimeSeries(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._timeSeriesList.size()) {
            throw new IndexOutOfBoundsException("getTimeSeries: Index value '" + index + "' not in range [0.." + (this._timeSeriesList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.TimeSeriesChoice) _timeSeriesList.get(index);
    }

    /**
     * Method getTimeSeries.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesChoice[] getTimeSeries(
    ) {
        nl.ixvodex.fews.castor.TimeSeriesChoice[] array = new nl.ixvodex.fews.castor.TimeSeriesChoice[0];
        return (nl.ixvodex.fews.castor.TimeSeriesChoice[]) this._timeSeriesList.toArray(array);
    }

    /**
     * Method getTimeSeriesCount.
     * 
     * @return the size of this collection
     */
    public int getTimeSeriesCount(
    ) {
        return this._timeSeriesList.size();
    }

    /**
     * Method hasOpaquenessPercentage.
     * 
     * @return true if at least one OpaquenessPercentage has been added
     */
    public boolean hasOpaquenessPercentage(
    ) {
        return this._hasOpaquenessPercentage;
    }

}
