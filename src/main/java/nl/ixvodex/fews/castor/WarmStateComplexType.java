package nl.ixvodex.fews.castor;

/**
 * Class WarmStateComplexType.
 */
public class WarmStateComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RelativeTimeComplexType _coldStateTime;

    private boolean _insertColdState;

    /**
     * keeps track of state for field: _insertColdState
     */
    private boolean _has_insertColdState;

    private boolean _searchForTransientStates;

    /**
     * keeps track of state for field: _searchForTransientStates
     */
    private boolean _has_searchForTransientStates;

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _stateSearchPeriod;

    private nl.ixvodex.fews.castor.CalendarTimeSpanComplexType _transientStateExpiryTime;


      //----------------/
     //- Constructors -/
    //----------------/

    public WarmStateComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WarmStateComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteInsertColdState(
    ) {
        this._has_insertColdState= false;
    }

    /**
     */
    public void deleteSearchForTransientStates(
    ) {
        this._has_searchForTransientStates= false;
    }

    /**
     * Returns the value of field 'coldStateTime'.
     * 
     * @return the value of field 'ColdStateTime'.
     */
    public nl.ixvodex.fews.castor.RelativeTimeComplexType getColdStateTime(
    ) {
        return this._coldStateTime;
    }

    /**
     * Returns the value of field 'insertColdState'.
     * 
     * @return the value of field 'InsertColdState'.
     */
    public boolean getInsertColdState(
    ) {
        return this._insertColdState;
    }

    /**
     * Returns the value of field 'searchForTransientStates'.
     * 
     * @return the value of field 'SearchForTransientStates'.
     */
    public boolean getSearchForTransientStates(
    ) {
        return this._searchForTransientStates;
    }

    /**
     * Returns the value of field 'stateSearchPeriod'.
     * 
     * @return the value of field 'StateSearchPeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getStateSearchPeriod(
    ) {
        return this._stateSearchPeriod;
    }

    /**
     * Returns the value of field 'transientStateExpiryTime'.
     * 
     * @return the value of field 'TransientStateExpiryTime'.
     */
    public nl.ixvodex.fews.castor.CalendarTimeSpanComplexType getTransientStateExpiryTime(
    ) {
        return this._transientStateExpiryTime;
    }

    /**
     * Method hasInsertColdState.
     * 
     * @return true if at least one InsertColdState has been added
     */
    public boolean hasInsertColdState(
    ) {
        return this._has_insertColdState;
    }

    /**
     * Method hasSearchForTransientStates.
     * 
     * @return true if at least one SearchForTransientStates has been added
     */
    public boolean hasSearchForTransientStates(
    ) {
        return this._has_searchForTransientStates;
    }

    /**
     * Sets the value of field 'coldStateTime'.
     * 
     * @param coldStateTime the value of field 'coldStateTime'.
     */
    public void setColdStateTime(
            final nl.ixvodex.fews.castor.RelativeTimeComplexType coldStateTime) {
        this._coldStateTime = coldStateTime;
    }

    /**
     * Sets the value of field 'insertColdState'.
     * 
     * @param insertColdState the value of field 'insertColdState'.
     */
    public void setInsertColdState(
            final boolean insertColdState) {
        this._insertColdState = insertColdState;
        this._has_insertColdState = true;
    }

    /**
     * Sets the value of field 'searchForTransientStates'.
     * 
     * @param searchForTransientStates the value of field 'searchForTransientStates'.
     */
    public void setSearchForTransientStates(
            final boolean searchForTransientStates) {
        this._searchForTransientStates = searchForTransientStates;
        this._has_searchForTransientStates = true;
    }

    /**
     * Sets the value of field 'stateSearchPeriod'.
     * 
     * @param stateSearchPeriod the value of field 'stateSearchPeriod'.
     */
    public void setStateSearchPeriod(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType stateSearchPeriod) {
        this._stateSearchPeriod = stateSearchPeriod;
    }

    /**
     * Sets the value of field 'transientStateExpiryTime'.
     * 
     * @param transientStateExpiryTime the value of field 'transientStateExpiryTime'.
     */
    public void setTransientStateExpiryTime(
            final nl.ixvodex.fews.castor.CalendarTimeSpanComplexType transientStateExpiryTime) {
        this._transientStateExpiryTime = transientStateExpiryTime;
    }

}
