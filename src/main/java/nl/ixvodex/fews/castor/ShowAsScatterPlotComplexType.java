package nl.ixvodex.fews.castor;

/**
 * Class ShowAsScatterPlotComplexType.
 */
public class ShowAsScatterPlotComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _chartTitle;

    private java.util.List<nl.ixvodex.fews.castor.ColoredBackgroundAreaComplexType> _coloredBackgroundAreaList;

    private nl.ixvodex.fews.castor.types.MarkerVisibilityEnumStringType _markerVisibility;

    private java.util.List<java.lang.String> _overrulingSeriesLabelList;

    private nl.ixvodex.fews.castor.ReferencePointsComplexType _referencePoints;

    private java.lang.String _referencePointsLegendLabel;

    private nl.ixvodex.fews.castor.ShowAsScatterPlotComplexTypeChoice _showAsScatterPlotComplexTypeChoice;

    private nl.ixvodex.fews.castor.AxisRangeComplexType _xAxisRange;

    private java.lang.String _xAxisTitle;

    private nl.ixvodex.fews.castor.AxisRangeComplexType _yAxisRange;

    private java.lang.String _yAxisTitle;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShowAsScatterPlotComplexType() {
        super();
        this._coloredBackgroundAreaList = new java.util.ArrayList<nl.ixvodex.fews.castor.ColoredBackgroundAreaComplexType>();
        this._overrulingSeriesLabelList = new java.util.ArrayList<java.lang.String>();
    } //-- nl.ixvodex.fews.castor.ShowAsScatterPlotComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addColoredBackgroundArea.
     * 
     * @param vColoredBackgroundArea
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addColoredBackgroundArea(
            final nl.ixvodex.fews.castor.ColoredBackgroundAreaComplexType vColoredBackgroundArea)
    throws java.lang.IndexOutOfBoundsException {
        this._coloredBackgroundAreaList.add(vColoredBackgroundArea);
    }

    /**
     * Method addOverrulingSeriesLabel.
     * 
     * @param vOverrulingSeriesLabel
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addOverrulingSeriesLabel(
            final java.lang.String vOverrulingSeriesLabel)
    throws java.lang.IndexOutOfBoundsException {
        this._overrulingSeriesLabelList.add(vOverrulingSeriesLabel);
    }

    /**
     * Returns the value of field 'chartTitle'.
     * 
     * @return the value of field 'ChartTitle'.
     */
    public java.lang.String getChartTitle(
    ) {
        return this._chartTitle;
    }

    /**
     * Method getColoredBackgroundArea.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.ColoredBackgroundAreaComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ColoredBackgroundAreaComplexType getColoredBackgroundArea(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._coloredBackgroundAreaList.size()) {
            throw new IndexOutOfBoundsException("getColoredBackgroundArea: Index value '" + index + "' not in range [0.." + (this._coloredBackgroundAreaList.size() - 1) + "]");
        }

        return this._coloredBackgroundAreaList.get(index);
    }

    /**
     * Method getColoredBackgroundArea.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ColoredBackgroundAreaComplexType[] getColoredBackgroundArea(
    ) {
        nl.ixvodex.fews.castor.ColoredBackgroundAreaComplexType[] array = new nl.ixvodex.fews.castor.ColoredBackgroundAreaComplexType[0];
        return this._coloredBackgroundAreaList.toArray(array);
    }

    /**
     * Method getColoredBackgroundAreaCount.
     * 
     * @return the size of this collection
     */
    public int getColoredBackgroundAreaCount(
    ) {
        return this._coloredBackgroundAreaList.size();
    }

    /**
     * Returns the value of field 'markerVisibility'.
     * 
     * @return the value of field 'MarkerVisibility'.
     */
    public nl.ixvodex.fews.castor.types.MarkerVisibilityEnumStringType getMarkerVisibility(
    ) {
        return this._markerVisibility;
    }

    /**
     * Method getOverrulingSeriesLabel.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getOverrulingSeriesLabel(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._overrulingSeriesLabelList.toArray(array);
    }

    /**
     * Returns the value of field 'referencePoints'.
     * 
     * @return the value of field 'ReferencePoints'.
     */
    public nl.ixvodex.fews.castor.ReferencePointsComplexType getReferencePoints(
    ) {
        return this._referencePoints;
    }

    /**
     * Returns the value of field 'referencePointsLegendLabel'.
     * 
     * @return the value of field 'ReferencePointsLegendLabel'.
     */
    public java.lang.String getReferencePointsLegendLabel(
    ) {
        return this._referencePointsLegendLabel;
    }

    /**
     * Returns the value of field 'showAsScatterPlotComplexTypeChoice'.
     * 
     * @return the value of field 'ShowAsScatterPlotComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.ShowAsScatterPlotComplexTypeChoice getShowAsScatterPlotComplexTypeChoice(
    ) {
        return this._showAsScatterPlotComplexTypeChoice;
    }

    /**
     * Returns the value of field 'xAxisRange'.
     * 
     * @return the value of field 'XAxisRange'.
     */
    public nl.ixvodex.fews.castor.AxisRangeComplexType getXAxisRange(
    ) {
        return this._xAxisRange;
    }

    /**
     * Returns the value of field 'xAxisTitle'.
     * 
     * @return the value of field 'XAxisTitle'.
     */
    public java.lang.String getXAxisTitle(
    ) {
        return this._xAxisTitle;
    }

    /**
     * Returns the value of field 'yAxisRange'.
     * 
     * @return the value of field 'YAxisRange'.
     */
    public nl.ixvodex.fews.castor.AxisRangeComplexType getYAxisRange(
    ) {
        return this._yAxisRange;
    }

    /**
     * Returns the value of field 'yAxisTitle'.
     * 
     * @return the value of field 'YAxisTitle'.
     */
    public java.lang.String getYAxisTitle(
    ) {
        return this._yAxisTitle;
    }

    /**
     * Sets the value of field 'chartTitle'.
     * 
     * @param chartTitle the value of field 'chartTitle'.
     */
    public void setChartTitle(
            final java.lang.String chartTitle) {
        this._chartTitle = chartTitle;
    }

    /**
     * Sets the value of field 'markerVisibility'.
     * 
     * @param markerVisibility the value of field 'markerVisibility'.
     */
    public void setMarkerVisibility(
            final nl.ixvodex.fews.castor.types.MarkerVisibilityEnumStringType markerVisibility) {
        this._markerVisibility = markerVisibility;
    }

    /**
     * Sets the value of field 'referencePoints'.
     * 
     * @param referencePoints the value of field 'referencePoints'.
     */
    public void setReferencePoints(
            final nl.ixvodex.fews.castor.ReferencePointsComplexType referencePoints) {
        this._referencePoints = referencePoints;
    }

    /**
     * Sets the value of field 'referencePointsLegendLabel'.
     * 
     * @param referencePointsLegendLabel the value of field 'referencePointsLegendLabel'.
     */
    public void setReferencePointsLegendLabel(
            final java.lang.String referencePointsLegendLabel) {
        this._referencePointsLegendLabel = referencePointsLegendLabel;
    }

    /**
     * Sets the value of field 'showAsScatterPlotComplexTypeChoice'.
     * 
     * @param showAsScatterPlotComplexTypeChoice the value of field 'showAsScatterPlotComplexTypeChoice'.
     */
    public void setShowAsScatterPlotComplexTypeChoice(
            final nl.ixvodex.fews.castor.ShowAsScatterPlotComplexTypeChoice showAsScatterPlotComplexTypeChoice) {
        this._showAsScatterPlotComplexTypeChoice = showAsScatterPlotComplexTypeChoice;
    }

    /**
     * Sets the value of field 'xAxisRange'.
     * 
     * @param xAxisRange the value of field 'xAxisRange'.
     */
    public void setXAxisRange(
            final nl.ixvodex.fews.castor.AxisRangeComplexType xAxisRange) {
        this._xAxisRange = xAxisRange;
    }

    /**
     * Sets the value of field 'xAxisTitle'.
     * 
     * @param xAxisTitle the value of field 'xAxisTitle'.
     */
    public void setXAxisTitle(
            final java.lang.String xAxisTitle) {
        this._xAxisTitle = xAxisTitle;
    }

    /**
     * Sets the value of field 'yAxisRange'.
     * 
     * @param yAxisRange the value of field 'yAxisRange'.
     */
    public void setYAxisRange(
            final nl.ixvodex.fews.castor.AxisRangeComplexType yAxisRange) {
        this._yAxisRange = yAxisRange;
    }

    /**
     * Sets the value of field 'yAxisTitle'.
     * 
     * @param yAxisTitle the value of field 'yAxisTitle'.
     */
    public void setYAxisTitle(
            final java.lang.String yAxisTitle) {
        this._yAxisTitle = yAxisTitle;
    }

}
