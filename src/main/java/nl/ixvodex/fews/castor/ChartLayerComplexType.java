package nl.ixvodex.fews.castor;

/**
 * Class ChartLayerComplexType.
 */
public class ChartLayerComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _chartList;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _refreshInterval;

    private java.util.ArrayList _chartFormatList;

    private nl.ixvodex.fews.castor.ScaleRange _scaleRange;


      //----------------/
     //- Constructors -/
    //----------------/

    public ChartLayerComplexType() {
        super();
        this._chartList = new java.util.ArrayList();
        this._chartFormatList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ChartLayerComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addChart.
     * 
     * @param vChart
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addChart(
            final nl.ixvodex.fews.castor.ChartLayerChartComplexType vChart)
    throws java.lang.IndexOutOfBoundsException {
        this._chartList.add(vChart);
    }

    /**
     * Method addChartFormat.
     * 
     * @param vChartFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addChartFormat(
            final nl.ixvodex.fews.castor.ChartFormatComplexType vChartFormat)
    throws java.lang.IndexOutOfBoundsException {
        this._chartFormatList.add(vChartFormat);
    }

    /**
     * Method getChart.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ChartLayerChartComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ChartLayerChartComplexType getChart(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._chartList.size()) {
            throw new IndexOutOfBoundsException("getChart: Index value '" + index + "' not in range [0.." + (this._chartList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.ChartLayerChartComplexType) _chartList.get(index);
    }

    /**
     * Method getChart.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ChartLayerChartComplexType[] getChart(
    ) {
        nl.ixvodex.fews.castor.ChartLayerChartComplexType[] array = new nl.ixvodex.fews.castor.ChartLayerChartComplexType[0];
        return (nl.ixvodex.fews.castor.ChartLayerChartComplexType[]) this._chartList.toArray(array);
    }

    /**
     * Method getChartCount.
     * 
     * @return the size of this collection
     */
    public int getChartCount(
    ) {
        return this._chartList.size();
    }

    /**
     * Method getChartFormat.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ChartFormatComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ChartFormatComplexType getChartFormat(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._chartFormatList.size()) {
            throw new IndexOutOfBoundsException("getChartFormat: Index value '" + index + "' not in range [0.." + (this._chartFormatList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.ChartFormatComplexType) _chartFormatList.get(index);
    }

    /**
     * Method getChartFormat.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ChartFormatComplexType[] getChartFormat(
    ) {
        nl.ixvodex.fews.castor.ChartFormatComplexType[] array = new nl.ixvodex.fews.castor.ChartFormatComplexType[0];
        return (nl.ixvodex.fews.castor.ChartFormatComplexType[]) this._chartFormatList.toArray(array);
    }

    /**
     * Method getChartFormatCount.
     * 
     * @return the size of this collection
     */
    public int getChartFormatCount(
    ) {
        return this._chartFormatList.size();
    }

    /**
     * Returns the value of field 'refreshInterval'.
     * 
     * @return the value of field 'RefreshInterval'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getRefreshInterval(
    ) {
        return this._refreshInterval;
    }

    /**
     * Returns the value of field 'scaleRange'.
     * 
     * @return the value of field 'ScaleRange'.
     */
    public nl.ixvodex.fews.castor.ScaleRange getScaleRange(
    ) {
        return this._scaleRange;
    }

    /**
     * Sets the value of field 'refreshInterval'.
     * 
     * @param refreshInterval the value of field 'refreshInterval'.
     */
    public void setRefreshInterval(
            final nl.ixvodex.fews.castor.TimeSpanComplexType refreshInterval) {
        this._refreshInterval = refreshInterval;
    }

    /**
     * Sets the value of field 'scaleRange'.
     * 
     * @param scaleRange the value of field 'scaleRange'.
     */
    public void setScaleRange(
            final nl.ixvodex.fews.castor.ScaleRange scaleRange) {
        this._scaleRange = scaleRange;
    }

}
