package nl.ixvodex.fews.castor;

/**
 * Class ForecastTimeComplexType.
 */
public class ForecastTimeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _enabled;

    /**
     * keeps track of state for field: _enabled
     */
    private boolean _hasEnabled;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _defaultForecastPeriod;

    private nl.ixvodex.fews.castor.types.ForecastTimeSelectionEnumStringType _defaultForecastTimeSelection;

    private boolean _visibleByDefault;

    /**
     * keeps track of state for field: _visibleByDefault
     */
    private boolean _hasVisibleByDefault;

    /**
     * Field _columnName: the column of the forecast time (threshold overview).
     */
    private java.lang.String _columnName;

    /**
     * Field _offsetVariable: the input variable whose values offset the crossing times (threshold
     * overview).
     */
    private java.lang.String _offsetVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastTimeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ForecastTimeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteEnabled(
    ) {
        this._hasEnabled= false;
    }

    /**
     */
    public void deleteVisibleByDefault(
    ) {
        this._hasVisibleByDefault= false;
    }

    /**
     * Returns the value of field 'defaultForecastPeriod'.
     * 
     * @return the value of field 'DefaultForecastPeriod'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getDefaultForecastPeriod(
    ) {
        return this._defaultForecastPeriod;
    }

    /**
     * Returns the value of field 'defaultForecastTimeSelection'.
     * 
     * @return the value of field 'DefaultForecastTimeSelection'.
     */
    public nl.ixvodex.fews.castor.types.ForecastTimeSelectionEnumStringType getDefaultForecastTimeSelection(
    ) {
        return this._defaultForecastTimeSelection;
    }

    /**
     * Returns the value of field 'enabled'.
     * 
     * @return the value of field 'Enabled'.
     */
    public boolean getEnabled(
    ) {
        return this._enabled;
    }

    /**
     * Returns the value of field 'visibleByDefault'.
     * 
     * @return the value of field 'VisibleByDefault'.
     */
    public boolean getVisibleByDefault(
    ) {
        return this._visibleByDefault;
    }

    /**
     * Method hasEnabled.
     * 
     * @return true if at least one Enabled has been added
     */
    public boolean hasEnabled(
    ) {
        return this._hasEnabled;
    }

    /**
     * Method hasVisibleByDefault.
     * 
     * @return true if at least one VisibleByDefault has been added
     */
    public boolean hasVisibleByDefault(
    ) {
        return this._hasVisibleByDefault;
    }

    /**
     * Sets the value of field 'defaultForecastPeriod'.
     * 
     * @param defaultForecastPeriod the value of field 'defaultForecastPeriod'.
     */
    public void setDefaultForecastPeriod(
            final nl.ixvodex.fews.castor.TimeSpanComplexType defaultForecastPeriod) {
        this._defaultForecastPeriod = defaultForecastPeriod;
    }

    /**
     * Sets the value of field 'defaultForecastTimeSelection'.
     * 
     * @param defaultForecastTimeSelection the value of field 'defaultForecastTimeSelection'.
     */
    public void setDefaultForecastTimeSelection(
            final nl.ixvodex.fews.castor.types.ForecastTimeSelectionEnumStringType defaultForecastTimeSelection) {
        this._defaultForecastTimeSelection = defaultForecastTimeSelection;
    }

    /**
     * Sets the value of field 'enabled'.
     * 
     * @param enabled the value of field 'enabled'.
     */
    public void setEnabled(
            final boolean enabled) {
        this._enabled = enabled;
        this._hasEnabled = true;
    }

    /**
     * Sets the value of field 'visibleByDefault'.
     * 
     * @param visibleByDefault the value of field 'visibleByDefault'.
     */
    public void setVisibleByDefault(
            final boolean visibleByDefault) {
        this._visibleByDefault = visibleByDefault;
        this._hasVisibleByDefault = true;
    }

    public java.lang.String getColumnName() {
        return this._columnName;
    }

    public void setColumnName(final java.lang.String columnName) {
        this._columnName = columnName;
    }

    public java.lang.String getOffsetVariable() {
        return this._offsetVariable;
    }

    public void setOffsetVariable(final java.lang.String offsetVariable) {
        this._offsetVariable = offsetVariable;
    }

}
