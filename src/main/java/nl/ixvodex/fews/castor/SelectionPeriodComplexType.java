package nl.ixvodex.fews.castor;

/**
 * Class SelectionPeriodComplexType.
 */
public class SelectionPeriodComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private org.exolab.castor.types.Date _endDate;

    private org.exolab.castor.types.Time _endTime;

    private boolean _selectInsidePeriod;

    /**
     * keeps track of state for field: _selectInsidePeriod
     */
    private boolean _has_selectInsidePeriod;

    private org.exolab.castor.types.Date _startDate;

    private org.exolab.castor.types.Time _startTime;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectionPeriodComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SelectionPeriodComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteSelectInsidePeriod(
    ) {
        this._has_selectInsidePeriod= false;
    }

    /**
     * Returns the value of field 'endDate'.
     * 
     * @return the value of field 'EndDate'.
     */
    public org.exolab.castor.types.Date getEndDate(
    ) {
        return this._endDate;
    }

    /**
     * Returns the value of field 'endTime'.
     * 
     * @return the value of field 'EndTime'.
     */
    public org.exolab.castor.types.Time getEndTime(
    ) {
        return this._endTime;
    }

    /**
     * Returns the value of field 'selectInsidePeriod'.
     * 
     * @return the value of field 'SelectInsidePeriod'.
     */
    public boolean getSelectInsidePeriod(
    ) {
        return this._selectInsidePeriod;
    }

    /**
     * Returns the value of field 'startDate'.
     * 
     * @return the value of field 'StartDate'.
     */
    public org.exolab.castor.types.Date getStartDate(
    ) {
        return this._startDate;
    }

    /**
     * Returns the value of field 'startTime'.
     * 
     * @return the value of field 'StartTime'.
     */
    public org.exolab.castor.types.Time getStartTime(
    ) {
        return this._startTime;
    }

    /**
     * Method hasSelectInsidePeriod.
     * 
     * @return true if at least one SelectInsidePeriod has been added
     */
    public boolean hasSelectInsidePeriod(
    ) {
        return this._has_selectInsidePeriod;
    }

    /**
     * Sets the value of field 'endDate'.
     * 
     * @param endDate the value of field 'endDate'.
     */
    public void setEndDate(
            final org.exolab.castor.types.Date endDate) {
        this._endDate = endDate;
    }

    /**
     * Sets the value of field 'endTime'.
     * 
     * @param endTime the value of field 'endTime'.
     */
    public void setEndTime(
            final org.exolab.castor.types.Time endTime) {
        this._endTime = endTime;
    }

    /**
     * Sets the value of field 'selectInsidePeriod'.
     * 
     * @param selectInsidePeriod the value of field 'selectInsidePeriod'.
     */
    public void setSelectInsidePeriod(
            final boolean selectInsidePeriod) {
        this._selectInsidePeriod = selectInsidePeriod;
        this._has_selectInsidePeriod = true;
    }

    /**
     * Sets the value of field 'startDate'.
     * 
     * @param startDate the value of field 'startDate'.
     */
    public void setStartDate(
            final org.exolab.castor.types.Date startDate) {
        this._startDate = startDate;
    }

    /**
     * Sets the value of field 'startTime'.
     * 
     * @param startTime the value of field 'startTime'.
     */
    public void setStartTime(
            final org.exolab.castor.types.Time startTime) {
        this._startTime = startTime;
    }

}
