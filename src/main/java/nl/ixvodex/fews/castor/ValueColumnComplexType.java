package nl.ixvodex.fews.castor;

/**
 * Class ValueColumnComplexType.
 */
public class ValueColumnComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _dayOfMonth;

    /**
     * keeps track of state for field: _dayOfMonth
     */
    private boolean _has_dayOfMonth;

    private int _ensembleMemberIndex;

    /**
     * keeps track of state for field: _ensembleMemberIndex
     */
    private boolean _has_ensembleMemberIndex;

    private boolean _ignoreForEnumerationParameters;

    /**
     * keeps track of state for field: _ignoreForEnumerationParameters
     */
    private boolean _has_ignoreForEnumerationParameters;

    private boolean _ignoreForNumericalParameters;

    /**
     * keeps track of state for field: _ignoreForNumericalParameters
     */
    private boolean _has_ignoreForNumericalParameters;

    private java.lang.String _locationId;

    private java.lang.String _name;

    private java.lang.String _parameterId;

    private java.lang.String _parser;

    private boolean _requireEnumerationParameters;

    /**
     * keeps track of state for field: _requireEnumerationParameters
     */
    private boolean _has_requireEnumerationParameters;

    private boolean _requireNumericalParameters;

    /**
     * keeps track of state for field: _requireNumericalParameters
     */
    private boolean _has_requireNumericalParameters;

    private java.lang.String _time;

    private java.lang.String _unit;


      //----------------/
     //- Constructors -/
    //----------------/

    public ValueColumnComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ValueColumnComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteDayOfMonth(
    ) {
        this._has_dayOfMonth= false;
    }

    /**
     */
    public void deleteEnsembleMemberIndex(
    ) {
        this._has_ensembleMemberIndex= false;
    }

    /**
     */
    public void deleteIgnoreForEnumerationParameters(
    ) {
        this._has_ignoreForEnumerationParameters= false;
    }

    /**
     */
    public void deleteIgnoreForNumericalParameters(
    ) {
        this._has_ignoreForNumericalParameters= false;
    }

    /**
     */
    public void deleteRequireEnumerationParameters(
    ) {
        this._has_requireEnumerationParameters= false;
    }

    /**
     */
    public void deleteRequireNumericalParameters(
    ) {
        this._has_requireNumericalParameters= false;
    }

    /**
     * Returns the value of field 'dayOfMonth'.
     * 
     * @return the value of field 'DayOfMonth'.
     */
    public int getDayOfMonth(
    ) {
        return this._dayOfMonth;
    }

    /**
     * Returns the value of field 'ensembleMemberIndex'.
     * 
     * @return the value of field 'EnsembleMemberIndex'.
     */
    public int getEnsembleMemberIndex(
    ) {
        return this._ensembleMemberIndex;
    }

    /**
     * Returns the value of field 'ignoreForEnumerationParameters'.
     * 
     * @return the value of field 'IgnoreForEnumerationParameters'.
     */
    public boolean getIgnoreForEnumerationParameters(
    ) {
        return this._ignoreForEnumerationParameters;
    }

    /**
     * Returns the value of field 'ignoreForNumericalParameters'.
     * 
     * @return the value of field 'IgnoreForNumericalParameters'.
     */
    public boolean getIgnoreForNumericalParameters(
    ) {
        return this._ignoreForNumericalParameters;
    }

    /**
     * Returns the value of field 'locationId'.
     * 
     * @return the value of field 'LocationId'.
     */
    public java.lang.String getLocationId(
    ) {
        return this._locationId;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'parameterId'.
     * 
     * @return the value of field 'ParameterId'.
     */
    public java.lang.String getParameterId(
    ) {
        return this._parameterId;
    }

    /**
     * Returns the value of field 'parser'.
     * 
     * @return the value of field 'Parser'.
     */
    public java.lang.String getParser(
    ) {
        return this._parser;
    }

    /**
     * Returns the value of field 'requireEnumerationParameters'.
     * 
     * @return the value of field 'RequireEnumerationParameters'.
     */
    public boolean getRequireEnumerationParameters(
    ) {
        return this._requireEnumerationParameters;
    }

    /**
     * Returns the value of field 'requireNumericalParameters'.
     * 
     * @return the value of field 'RequireNumericalParameters'.
     */
    public boolean getRequireNumericalParameters(
    ) {
        return this._requireNumericalParameters;
    }

    /**
     * Returns the value of field 'time'.
     * 
     * @return the value of field 'Time'.
     */
    public java.lang.String getTime(
    ) {
        return this._time;
    }

    /**
     * Returns the value of field 'unit'.
     * 
     * @return the value of field 'Unit'.
     */
    public java.lang.String getUnit(
    ) {
        return this._unit;
    }

    /**
     * Method hasDayOfMonth.
     * 
     * @return true if at least one DayOfMonth has been added
     */
    public boolean hasDayOfMonth(
    ) {
        return this._has_dayOfMonth;
    }

    /**
     * Method hasEnsembleMemberIndex.
     * 
     * @return true if at least one EnsembleMemberIndex has been added
     */
    public boolean hasEnsembleMemberIndex(
    ) {
        return this._has_ensembleMemberIndex;
    }

    /**
     * Method hasIgnoreForEnumerationParameters.
     * 
     * @return true if at least one IgnoreForEnumerationParameters has been added
     */
    public boolean hasIgnoreForEnumerationParameters(
    ) {
        return this._has_ignoreForEnumerationParameters;
    }

    /**
     * Method hasIgnoreForNumericalParameters.
     * 
     * @return true if at least one IgnoreForNumericalParameters has been added
     */
    public boolean hasIgnoreForNumericalParameters(
    ) {
        return this._has_ignoreForNumericalParameters;
    }

    /**
     * Method hasRequireEnumerationParameters.
     * 
     * @return true if at least one RequireEnumerationParameters has been added
     */
    public boolean hasRequireEnumerationParameters(
    ) {
        return this._has_requireEnumerationParameters;
    }

    /**
     * Method hasRequireNumericalParameters.
     * 
     * @return true if at least one RequireNumericalParameters has been added
     */
    public boolean hasRequireNumericalParameters(
    ) {
        return this._has_requireNumericalParameters;
    }

    /**
     * Sets the value of field 'dayOfMonth'.
     * 
     * @param dayOfMonth the value of field 'dayOfMonth'.
     */
    public void setDayOfMonth(
            final int dayOfMonth) {
        this._dayOfMonth = dayOfMonth;
        this._has_dayOfMonth = true;
    }

    /**
     * Sets the value of field 'ensembleMemberIndex'.
     * 
     * @param ensembleMemberIndex the value of field 'ensembleMemberIndex'.
     */
    public void setEnsembleMemberIndex(
            final int ensembleMemberIndex) {
        this._ensembleMemberIndex = ensembleMemberIndex;
        this._has_ensembleMemberIndex = true;
    }

    /**
     * Sets the value of field 'ignoreForEnumerationParameters'.
     * 
     * @param ignoreForEnumerationParameters the value of field 'ignoreForEnumerationParameters'.
     */
    public void setIgnoreForEnumerationParameters(
            final boolean ignoreForEnumerationParameters) {
        this._ignoreForEnumerationParameters = ignoreForEnumerationParameters;
        this._has_ignoreForEnumerationParameters = true;
    }

    /**
     * Sets the value of field 'ignoreForNumericalParameters'.
     * 
     * @param ignoreForNumericalParameters the value of field 'ignoreForNumericalParameters'.
     */
    public void setIgnoreForNumericalParameters(
            final boolean ignoreForNumericalParameters) {
        this._ignoreForNumericalParameters = ignoreForNumericalParameters;
        this._has_ignoreForNumericalParameters = true;
    }

    /**
     * Sets the value of field 'locationId'.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(
            final java.lang.String locationId) {
        this._locationId = locationId;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'parameterId'.
     * 
     * @param parameterId the value of field 'parameterId'.
     */
    public void setParameterId(
            final java.lang.String parameterId) {
        this._parameterId = parameterId;
    }

    /**
     * Sets the value of field 'parser'.
     * 
     * @param parser the value of field 'parser'.
     */
    public void setParser(
            final java.lang.String parser) {
        this._parser = parser;
    }

    /**
     * Sets the value of field 'requireEnumerationParameters'.
     * 
     * @param requireEnumerationParameters the value of field 'requireEnumerationParameters'.
     */
    public void setRequireEnumerationParameters(
            final boolean requireEnumerationParameters) {
        this._requireEnumerationParameters = requireEnumerationParameters;
        this._has_requireEnumerationParameters = true;
    }

    /**
     * Sets the value of field 'requireNumericalParameters'.
     * 
     * @param requireNumericalParameters the value of field 'requireNumericalParameters'.
     */
    public void setRequireNumericalParameters(
            final boolean requireNumericalParameters) {
        this._requireNumericalParameters = requireNumericalParameters;
        this._has_requireNumericalParameters = true;
    }

    /**
     * Sets the value of field 'time'.
     * 
     * @param time the value of field 'time'.
     */
    public void setTime(
            final java.lang.String time) {
        this._time = time;
    }

    /**
     * Sets the value of field 'unit'.
     * 
     * @param unit the value of field 'unit'.
     */
    public void setUnit(
            final java.lang.String unit) {
        this._unit = unit;
    }

}
