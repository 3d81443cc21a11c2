/*
 * Holds one data entry: a date-time, a time, a month-day, a day of week, a month of year, a float
 * value and a comment, each with a getter and setter. The float value has a separate presence flag
 * because a primitive cannot be null. Readers should check hasValue before trusting getValue.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesDataComplexType.
 * 
 * Bound through TimeSeriesDataComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class TimeSeriesDataComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _monthDay.
     */
    private org.exolab.castor.types.GMonthDay _monthDay;

    /**
     * Field _dayofWeek.
     */
    private nl.ixvodex.fews.castor.types.DayOfWeekType _dayofWeek;

    /**
     * Field _monthofYear.
     */
    private nl.ixvodex.fews.castor.types.MonthOfYearType _monthofYear;

    /**
     * Field _dateTime.
     */
    private java.util.Date _dateTime;

    /**
     * Field _time.
     */
    private org.exolab.castor.types.Time _time;

    /**
     * Field _value.
     */
    private float _value;

    /**
     * keeps track of state for field: _value
     */
    private boolean _has_value;

    /**
     * Field _comment.
     */
    private java.lang.String _comment;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesDataComplexType() {
        // Every field starts null or zero and _has_value starts false, so a new instance reports
        // no value.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getComment() {
        return this._comment;
    }

    public java.util.Date getDateTime() {
        return this._dateTime;
    }

    public nl.ixvodex.fews.castor.types.DayOfWeekType getDayofWeek() {
        return this._dayofWeek;
    }

    public org.exolab.castor.types.GMonthDay getMonthDay() {
        return this._monthDay;
    }

    public nl.ixvodex.fews.castor.types.MonthOfYearType getMonthofYear() {
        return this._monthofYear;
    }

    public org.exolab.castor.types.Time getTime() {
        return this._time;
    }

    /**
     * Returns 0.0 until setValue is called, and without hasValue that cannot be told apart from a
     * real zero.
     */
    public float getValue() {
        return this._value;
    }

    /**
     * False from construction until the first setValue. No method here clears it again, so once
     * set it stays true.
     */
    public boolean hasValue() {
        return this._has_value;
    }

    public void setComment(final java.lang.String comment) {
        this._comment = comment;
    }

    public void setDateTime(final java.util.Date dateTime) {
        this._dateTime = dateTime;
    }

    public void setDayofWeek(final nl.ixvodex.fews.castor.types.DayOfWeekType dayofWeek) {
        this._dayofWeek = dayofWeek;
    }

    public void setMonthDay(final org.exolab.castor.types.GMonthDay monthDay) {
        this._monthDay = monthDay;
    }

    public void setMonthofYear(final nl.ixvodex.fews.castor.types.MonthOfYearType monthofYear) {
        this._monthofYear = monthofYear;
    }

    public void setTime(final org.exolab.castor.types.Time time) {
        this._time = time;
    }

    public void setValue(final float value) {
        this._value = value;
        // Marks the value as present. Setting 0.0 still counts, so an explicit zero is kept apart
        // from an unset value.
        this._has_value = true;
    }

}
