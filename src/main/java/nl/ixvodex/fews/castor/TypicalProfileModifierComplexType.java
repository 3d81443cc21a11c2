package nl.ixvodex.fews.castor;

/**
 * Class TypicalProfileModifierComplexType.
 */
public class TypicalProfileModifierComplexType extends nl.ixvodex.fews.castor.TimeSeriesModifierBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _name;

    private nl.ixvodex.fews.castor.PeriodModifierDatesGroup _periodModifierDatesGroup;

    private boolean _resolveInPlots;

    /**
     * keeps track of state for field: _resolveInPlots
     */
    private boolean _has_resolveInPlots;

    private nl.ixvodex.fews.castor.TimeSeriesFilterComplexType _timeSeries;


      //----------------/
     //- Constructors -/
    //----------------/

    public TypicalProfileModifierComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TypicalProfileModifierComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteResolveInPlots(
    ) {
        this._has_resolveInPlots= false;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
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
     * Returns the value of field 'periodModifierDatesGroup'.
     * 
     * @return the value of field 'PeriodModifierDatesGroup'.
     */
    public nl.ixvodex.fews.castor.PeriodModifierDatesGroup getPeriodModifierDatesGroup(
    ) {
        return this._periodModifierDatesGroup;
    }

    /**
     * Returns the value of field 'resolveInPlots'.
     * 
     * @return the value of field 'ResolveInPlots'.
     */
    public boolean getResolveInPlots(
    ) {
        return this._resolveInPlots;
    }

    /**
     * Returns the value of field 'timeSeries'.
     * 
     * @return the value of field 'TimeSeries'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType getTimeSeries(
    ) {
        return this._timeSeries;
    }

    /**
     * Method hasResolveInPlots.
     * 
     * @return true if at least one ResolveInPlots has been added
     */
    public boolean hasResolveInPlots(
    ) {
        return this._has_resolveInPlots;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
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
     * Sets the value of field 'periodModifierDatesGroup'.
     * 
     * @param periodModifierDatesGroup the value of field 'periodModifierDatesGroup'.
     */
    public void setPeriodModifierDatesGroup(
            final nl.ixvodex.fews.castor.PeriodModifierDatesGroup periodModifierDatesGroup) {
        this._periodModifierDatesGroup = periodModifierDatesGroup;
    }

    /**
     * Sets the value of field 'resolveInPlots'.
     * 
     * @param resolveInPlots the value of field 'resolveInPlots'.
     */
    public void setResolveInPlots(
            final boolean resolveInPlots) {
        this._resolveInPlots = resolveInPlots;
        this._has_resolveInPlots = true;
    }

    /**
     * Sets the value of field 'timeSeries'.
     * 
     * @param timeSeries the value of field 'timeSeries'.
     */
    public void setTimeSeries(
            final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType timeSeries) {
        this._timeSeries = timeSeries;
    }

}
