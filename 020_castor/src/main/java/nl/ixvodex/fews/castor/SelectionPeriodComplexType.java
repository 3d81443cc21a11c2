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
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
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

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
