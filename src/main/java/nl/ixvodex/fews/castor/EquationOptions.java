package nl.ixvodex.fews.castor;

/**
 * Class EquationOptions.
 */
public class EquationOptions implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _preferredColor;

    private nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType _markerStyle;

    private nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType _lineStyle;

    private int _markerSize;

    /**
     * keeps track of state for field: _markerSize
     */
    private boolean _hasMarkerSize;


      //----------------/
     //- Constructors -/
    //----------------/

    public EquationOptions() {
        super();
    } //-- nl.ixvodex.fews.castor.EquationOptions()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteMarkerSize(
    ) {
        this._hasMarkerSize= false;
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
     * Returns the value of field 'preferredColor'.
     * 
     * @return the value of field 'PreferredColor'.
     */
    public java.lang.String getPreferredColor(
    ) {
        return this._preferredColor;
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
     * Sets the value of field 'lineStyle'.
     * 
     * @param lineStyle the value of field 'lineStyle'.
     */
    public void setLineStyle(
            final nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType lineStyle) {
        this._lineStyle = lineStyle;
    }

    /**
     * Sets the value of field 'markerSize'.
     * 
     * @param markerSize the value of field 'markerSize'.
     */
    public void setMarkerSize(
            final int markerSize) {
        this._markerSize = markerSize;
        this._hasMarkerSize = true;
    }

    /**
     * Sets the value of field 'markerStyle'.
     * 
     * @param markerStyle the value of field 'markerStyle'.
     */
    public void setMarkerStyle(
            final nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType markerStyle) {
        this._markerStyle = markerStyle;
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
