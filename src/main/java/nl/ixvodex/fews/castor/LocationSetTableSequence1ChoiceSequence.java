package nl.ixvodex.fews.castor;

/**
 * Class LocationSetTableSequence1ChoiceSequence.
 */
public class LocationSetTableSequence1ChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ColumnDisplayNameAnnotatedIdType _startDateTime;

    private nl.ixvodex.fews.castor.ColumnDisplayNameAnnotatedIdType _endDateTime;

    private boolean _checkForContinuousPeriod;

    /**
     * keeps track of state for field: _checkForContinuousPeriod
     */
    private boolean _hasCheckForContinuousPeriod;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationSetTableSequence1ChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationSetTableSequence1ChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteCheckForContinuousPeriod(
    ) {
        this._hasCheckForContinuousPeriod= false;
    }

    /**
     * Returns the value of field 'checkForContinuousPeriod'.
     * 
     * @return the value of field 'CheckForContinuousPeriod'.
     */
    public boolean getCheckForContinuousPeriod(
    ) {
        return this._checkForContinuousPeriod;
    }

    /**
     * Returns the value of field 'endDateTime'.
     * 
     * @return the value of field 'EndDateTime'.
     */
    public nl.ixvodex.fews.castor.ColumnDisplayNameAnnotatedIdType getEndDateTime(
    ) {
        return this._endDateTime;
    }

    /**
     * Returns the value of field 'startDateTime'.
     * 
     * @return the value of field 'StartDateTime'.
     */
    public nl.ixvodex.fews.castor.ColumnDisplayNameAnnotatedIdType getStartDateTime(
    ) {
        return this._startDateTime;
    }

    /**
     * Method hasCheckForContinuousPeriod.
     * 
     * @return true if at least one CheckForContinuousPeriod has been added
     */
    public boolean hasCheckForContinuousPeriod(
    ) {
        return this._hasCheckForContinuousPeriod;
    }

    /**
     * Sets the value of field 'checkForContinuousPeriod'.
     * 
     * @param checkForContinuousPeriod the value of field 'checkForContinuousPeriod'.
     */
    public void setCheckForContinuousPeriod(
            final boolean checkForContinuousPeriod) {
        this._checkForContinuousPeriod = checkForContinuousPeriod;
        this._hasCheckForContinuousPeriod = true;
    }

    /**
     * Sets the value of field 'endDateTime'.
     * 
     * @param endDateTime the value of field 'endDateTime'.
     */
    public void setEndDateTime(
            final nl.ixvodex.fews.castor.ColumnDisplayNameAnnotatedIdType endDateTime) {
        this._endDateTime = endDateTime;
    }

    /**
     * Sets the value of field 'startDateTime'.
     * 
     * @param startDateTime the value of field 'startDateTime'.
     */
    public void setStartDateTime(
            final nl.ixvodex.fews.castor.ColumnDisplayNameAnnotatedIdType startDateTime) {
        this._startDateTime = startDateTime;
    }

}
