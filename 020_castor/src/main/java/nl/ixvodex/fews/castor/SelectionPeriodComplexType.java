package nl.ixvodex.fews.castor;

/**
 * Class SelectionPeriodComplexType.
 */
public class SelectionPeriodComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _endDate;

    private java.lang.String _endTime;

    private boolean _selectInsidePeriod;

    private java.lang.String _startDate;

    private java.lang.String _startTime;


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
     * Returns the value of field 'endDate'.
     * 
     * @return the value of field 'EndDate'.
     */
    public java.lang.String getEndDate(
    ) {
        return this._endDate;
    }

    /**
     * Returns the value of field 'endTime'.
     * 
     * @return the value of field 'EndTime'.
     */
    public java.lang.String getEndTime(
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
    public java.lang.String getStartDate(
    ) {
        return this._startDate;
    }

    /**
     * Returns the value of field 'startTime'.
     * 
     * @return the value of field 'StartTime'.
     */
    public java.lang.String getStartTime(
    ) {
        return this._startTime;
    }

    /**
     * Sets the value of field 'endDate'.
     * 
     * @param endDate the value of field 'endDate'.
     */
    public void setEndDate(
            final java.lang.String endDate) {
        this._endDate = endDate;
    }

    /**
     * Sets the value of field 'endTime'.
     * 
     * @param endTime the value of field 'endTime'.
     */
    public void setEndTime(
            final java.lang.String endTime) {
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
    }

    /**
     * Sets the value of field 'startDate'.
     * 
     * @param startDate the value of field 'startDate'.
     */
    public void setStartDate(
            final java.lang.String startDate) {
        this._startDate = startDate;
    }

    /**
     * Sets the value of field 'startTime'.
     * 
     * @param startTime the value of field 'startTime'.
     */
    public void setStartTime(
            final java.lang.String startTime) {
        this._startTime = startTime;
    }

}
