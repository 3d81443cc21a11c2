package nl.ixvodex.fews.castor;

/**
 * Class LocationAttributeComplexTypeChoice2.
 */
public class LocationAttributeComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.LocationAttributeSelectionComplexType _selection;

    private nl.ixvodex.fews.castor.TimeSeriesValueClosestToStateSelectionStartTime _timeSeriesValueClosestToStateSelectionStartTime;

    private nl.ixvodex.fews.castor.UseTimeOfFirstReliableValueInTimeSeries _useTimeOfFirstReliableValueInTimeSeries;

    private boolean _readOnly;

    /**
     * keeps track of state for field: _readOnly
     */
    private boolean _hasReadOnly;

    private boolean _visible;

    /**
     * keeps track of state for field: _visible
     */
    private boolean _hasVisible;

    private boolean _useSystemTimeAsDefaultValue;

    /**
     * keeps track of state for field: _useSystemTimeAsDefaultValue
     */
    private boolean _hasUseSystemTimeAsDefaultValue;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationAttributeComplexTypeChoice2() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationAttributeComplexTypeChoice2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteReadOnly(
    ) {
        this._hasReadOnly= false;
    }

    /**
     */
    public void deleteUseSystemTimeAsDefaultValue(
    ) {
        this._hasUseSystemTimeAsDefaultValue= false;
    }

    /**
     */
    public void deleteVisible(
    ) {
        this._hasVisible= false;
    }

    /**
     * Returns the value of field 'readOnly'.
     * 
     * @return the value of field 'ReadOnly'.
     */
    public boolean getReadOnly(
    ) {
        return this._readOnly;
    }

    /**
     * Returns the value of field 'selection'.
     * 
     * @return the value of field 'Selection'.
     */
    public nl.ixvodex.fews.castor.LocationAttributeSelectionComplexType getSelection(
    ) {
        return this._selection;
    }

    /**
     * Returns the value of field 'timeSeriesValueClosestToStateSelectionStartTime'.
     * 
     * @return the value of field 'TimeSeriesValueClosestToStateSelectionStartTime'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesValueClosestToStateSelectionStartTime getTimeSeriesValueClosestToStateSelectionStartTime(
    ) {
        return this._timeSeriesValueClosestToStateSelectionStartTime;
    }

    /**
     * Returns the value of field 'useSystemTimeAsDefaultValue'.
     * 
     * @return the value of field 'UseSystemTimeAsDefaultValue'.
     */
    public boolean getUseSystemTimeAsDefaultValue(
    ) {
        return this._useSystemTimeAsDefaultValue;
    }

    /**
     * Returns the value of field 'useTimeOfFirstReliableValueInTimeSeries'.
     * 
     * @return the value of field 'UseTimeOfFirstReliableValueInTimeSeries'.
     */
    public nl.ixvodex.fews.castor.UseTimeOfFirstReliableValueInTimeSeries getUseTimeOfFirstReliableValueInTimeSeries(
    ) {
        return this._useTimeOfFirstReliableValueInTimeSeries;
    }

    /**
     * Returns the value of field 'visible'.
     * 
     * @return the value of field 'Visible'.
     */
    public boolean getVisible(
    ) {
        return this._visible;
    }

    /**
     * Method hasReadOnly.
     * 
     * @return true if at least one ReadOnly has been added
     */
    public boolean hasReadOnly(
    ) {
        return this._hasReadOnly;
    }

    /**
     * Method hasUseSystemTimeAsDefaultValue.
     * 
     * @return true if at least one UseSystemTimeAsDefaultValue has been added
     */
    public boolean hasUseSystemTimeAsDefaultValue(
    ) {
        return this._hasUseSystemTimeAsDefaultValue;
    }

    /**
     * Method hasVisible.
     * 
     * @return true if at least one Visible has been added
     */
    public boolean hasVisible(
    ) {
        return this._hasVisible;
    }

    /**
     * Sets the value of field 'readOnly'.
     * 
     * @param readOnly the value of field 'readOnly'.
     */
    public void setReadOnly(
            final boolean readOnly) {
        this._readOnly = readOnly;
        this._hasReadOnly = true;
    }

    /**
     * Sets the value of field 'selection'.
     * 
     * @param selection the value of field 'selection'.
     */
    public void setSelection(
            final nl.ixvodex.fews.castor.LocationAttributeSelectionComplexType selection) {
        this._selection = selection;
    }

    /**
     * Sets the value of field 'timeSeriesValueClosestToStateSelectionStartTime'.
     * 
     * @param timeSeriesValueClosestToStateSelectionStartTime the value of field 'timeSeriesValueClosestToStateSelectionStartTime'.
     */
    public void setTimeSeriesValueClosestToStateSelectionStartTime(
            final nl.ixvodex.fews.castor.TimeSeriesValueClosestToStateSelectionStartTime timeSeriesValueClosestToStateSelectionStartTime) {
        this._timeSeriesValueClosestToStateSelectionStartTime = timeSeriesValueClosestToStateSelectionStartTime;
    }

    /**
     * Sets the value of field 'useSystemTimeAsDefaultValue'.
     * 
     * @param useSystemTimeAsDefaultValue the value of field 'useSystemTimeAsDefaultValue'.
     */
    public void setUseSystemTimeAsDefaultValue(
            final boolean useSystemTimeAsDefaultValue) {
        this._useSystemTimeAsDefaultValue = useSystemTimeAsDefaultValue;
        this._hasUseSystemTimeAsDefaultValue = true;
    }

    /**
     * Sets the value of field 'useTimeOfFirstReliableValueInTimeSeries'.
     * 
     * @param useTimeOfFirstReliableValueInTimeSeries the value of field 'useTimeOfFirstReliableValueInTimeSeries'.
     */
    public void setUseTimeOfFirstReliableValueInTimeSeries(
            final nl.ixvodex.fews.castor.UseTimeOfFirstReliableValueInTimeSeries useTimeOfFirstReliableValueInTimeSeries) {
        this._useTimeOfFirstReliableValueInTimeSeries = useTimeOfFirstReliableValueInTimeSeries;
    }

    /**
     * Sets the value of field 'visible'.
     * 
     * @param visible the value of field 'visible'.
     */
    public void setVisible(
            final boolean visible) {
        this._visible = visible;
        this._hasVisible = true;
    }

}
