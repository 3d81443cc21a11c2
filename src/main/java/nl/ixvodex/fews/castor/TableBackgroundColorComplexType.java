package nl.ixvodex.fews.castor;

/**
 * Class TableBackgroundColorComplexType.
 */
public class TableBackgroundColorComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _color;

    private nl.ixvodex.fews.castor.types.DayOfWeekType _dayOfWeek;

    private java.lang.String _endTime;

    private java.lang.String _startTime;


      //----------------/
     //- Constructors -/
    //----------------/

    public TableBackgroundColorComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TableBackgroundColorComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'color'.
     * 
     * @return the value of field 'Color'.
     */
    public java.lang.String getColor(
    ) {
        return this._color;
    }

    /**
     * Returns the value of field 'dayOfWeek'.
     * 
     * @return the value of field 'DayOfWeek'.
     */
    public nl.ixvodex.fews.castor.types.DayOfWeekType getDayOfWeek(
    ) {
        return this._dayOfWeek;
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
     * Returns the value of field 'startTime'.
     * 
     * @return the value of field 'StartTime'.
     */
    public java.lang.String getStartTime(
    ) {
        return this._startTime;
    }

    /**
     * Sets the value of field 'color'.
     * 
     * @param color the value of field 'color'.
     */
    public void setColor(
            final java.lang.String color) {
        this._color = color;
    }

    /**
     * Sets the value of field 'dayOfWeek'.
     * 
     * @param dayOfWeek the value of field 'dayOfWeek'.
     */
    public void setDayOfWeek(
            final nl.ixvodex.fews.castor.types.DayOfWeekType dayOfWeek) {
        this._dayOfWeek = dayOfWeek;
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
     * Sets the value of field 'startTime'.
     * 
     * @param startTime the value of field 'startTime'.
     */
    public void setStartTime(
            final java.lang.String startTime) {
        this._startTime = startTime;
    }

}
