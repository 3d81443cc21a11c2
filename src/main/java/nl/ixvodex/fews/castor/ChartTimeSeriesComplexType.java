package nl.ixvodex.fews.castor;

/**
 * Class ChartTimeSeriesComplexType.
 */
public class ChartTimeSeriesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _content;

    private java.lang.String _preferredColor;

    private nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType _lineStyle;

    private int _markerSize;

    /**
     * keeps track of state for field: _markerSize
     */
    private boolean _hasMarkerSize;

    private nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType _markerStyle;

    private double _max;

    /**
     * keeps track of state for field: _max
     */
    private boolean _hasMax;

    private double _min;

    /**
     * keeps track of state for field: _min
     */
    private boolean _hasMin;

    private boolean _visibleInLegend;

    /**
     * keeps track of state for field: _visibleInLegend
     */
    private boolean _hasVisibleInLegend;

    private java.lang.String _label;

    private nl.ixvodex.fews.castor.types.ChartAxisEnumStringType _axis;

    private boolean _legendItemPerEnsembleMember;

    /**
     * keeps track of state for field: _legendItemPerEnsembleMember
     */
    private boolean _hasLegendItemPerEnsembleMember;

    private boolean _forecastTimeMarkerVisible;

    /**
     * keeps track of state for field: _forecastTimeMarkerVisible
     */
    private boolean _hasForecastTimeMarkerVisible;

    private java.lang.String _numberOfRecentForecasts;


      //----------------/
     //- Constructors -/
    //----------------/

    public ChartTimeSeriesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ChartTimeSeriesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'axis'.
     * 
     * @return the value of field 'Axis'.
     */
    public nl.ixvodex.fews.castor.types.ChartAxisEnumStringType getAxis(
    ) {
        return this._axis;
    }

    /**
     * Returns the value of field 'content'.
     * 
     * @return the value of field 'Content'.
     */
    public java.lang.String getContent(
    ) {
        return this._content;
    }

    /**
     * Returns the value of field 'forecastTimeMarkerVisible'.
     * 
     * @return the value of field 'ForecastTimeMarkerVisible'.
     */
    public boolean getForecastTimeMarkerVisible(
    ) {
        return this._forecastTimeMarkerVisible;
    }

    /**
     * Returns the value of field 'label'.
     * 
     * @return the value of field 'Label'.
     */
    public java.lang.String getLabel(
    ) {
        return this._label;
    }

    /**
     * Returns the value of field 'legendItemPerEnsembleMember'.
     * 
     * @return the value of field 'LegendItemPerEnsembleMember'.
     */
    public boolean getLegendItemPerEnsembleMember(
    ) {
        return this._legendItemPerEnsembleMember;
    }

    /**
     * Returns the value of field 'lineStyle'.
     * 
     * @return the value of field 'LineStyle'.
     */
    public nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType getLineStyle(
    ) {
        return this._lineStyle;
    }

    /**
     * Returns the value of field 'markerSize'.
     * 
     * @return the value of field 'MarkerSize'.
     */
    public int getMarkerSize(
    ) {
        return this._markerSize;
    }

    /**
     * Returns the value of field 'markerStyle'.
     * 
     * @return the value of field 'MarkerStyle'.
     */
    public nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType getMarkerStyle(
    ) {
        return this._markerStyle;
    }

    /**
     * Returns the value of field 'max'.
     * 
     * @return the value of field 'Max'.
     */
    public double getMax(
    ) {
        return this._max;
    }

    /**
     * Returns the value of field 'min'.
     * 
     * @return the value of field 'Min'.
     */
    public double getMin(
    ) {
        return this._min;
    }

    /**
     * Returns the value of field 'numberOfRecentForecasts'.
     * 
     * @return the value of field 'NumberOfRecentForecasts'.
     */
    public java.lang.String getNumberOfRecentForecasts(
    ) {
        return this._numberOfRecentForecasts;
    }

    /**
     * Returns the value of field 'preferredColor'.
     * 
     * @return the value of field 'PreferredColor'.
     */
    public java.lang.String getPreferredColor(
    ) {
        return this._preferredColor;
    }

    /**
     * Returns the value of field 'visibleInLegend'.
     * 
     * @return the value of field 'VisibleInLegend'.
     */
    public boolean getVisibleInLegend(
    ) {
        return this._visibleInLegend;
    }

    /**
     * Method hasForecastTimeMarkerVisible.
     * 
     * @return true if at least one ForecastTimeMarkerVisible has been added
     */
    public boolean hasForecastTimeMarkerVisible(
    ) {
        return this._hasForecastTimeMarkerVisible;
    }

    /**
     * Method hasLegendItemPerEnsembleMember.
     * 
     * @return true if at least one LegendItemPerEnsembleMember has been added
     */
    public boolean hasLegendItemPerEnsembleMember(
    ) {
        return this._hasLegendItemPerEnsembleMember;
    }

    /**
     * Method hasMarkerSize.
     * 
     * @return true if at least one MarkerSize has been added
     */
    public boolean hasMarkerSize(
    ) {
        return this._hasMarkerSize;
    }

    /**
     * Method hasMax.
     * 
     * @return true if at least one Max has been added
     */
    public boolean hasMax(
    ) {
        return this._hasMax;
    }

    /**
     * Method hasMin.
     * 
     * @return true if at least one Min has been added
     */
    public boolean hasMin(
    ) {
        return this._hasMin;
    }

    /**
     * Method hasVisibleInLegend.
     * 
     * @return true if at least one VisibleInLegend has been added
     */
    public boolean hasVisibleInLegend(
    ) {
        return this._hasVisibleInLegend;
    }

    /**
     * Sets the value of field 'axis'.
     * 
     * @param axis the value of field 'axis'.
     */
    public void setAxis(
            final nl.ixvodex.fews.castor.types.ChartAxisEnumStringType axis) {
        this._axis = axis;
    }

    /**
     * Sets the value of field 'content'.
     * 
     * @param content the value of field 'content'.
     */
    public void setContent(
            final java.lang.String content) {
        this._content = content;
    }

    /**
     * Sets the value of field 'label'.
     * 
     * @param label the value of field 'label'.
     */
    public void setLabel(
            final java.lang.String label) {
        this._label = label;
    }

    /**
     * Sets the value of field 'lineStyle'.
     * 
     * @param lineStyle the value of field 'lineStyle'.
     */
    public void setLineStyle(
            final nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType lineStyle) {
        this._lineStyle = lineStyle;
    }

    /**
     * Sets the value of field 'preferredColor'.
     * 
     * @param preferredColor the value of field 'preferredColor'.
     */
    public void setPreferredColor(
            final java.lang.String preferredColor) {
        this._preferredColor = preferredColor;
    }
}
