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

}
