package nl.ixvodex.fews.castor;

/**
 * Class Value.
 */
public class Value implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The date of a date-time value (the water coach's forecast publication time condition).
     */
    private java.util.Date _date;

    private java.lang.String _time;

    private float _level;

    /**
     * keeps track of state for field: _level
     */
    private boolean _has_level;

    private float _speed;

    /**
     * keeps track of state for field: _speed
     */
    private boolean _has_speed;


      //----------------/
     //- Constructors -/
    //----------------/

    public Value() {
        super();
    } //-- nl.ixvodex.fews.castor.Value()


      //-----------/
     //- Methods -/
    //-----------/

    public java.util.Date getDate(
    ) {
        return this._date;
    }

    public java.lang.String getTime(
    ) {
        return this._time;
    }

    public void setDate(
            final java.util.Date date) {
        this._date = date;
    }

    public void setTime(
            final java.lang.String time) {
        this._time = time;
    }

    /**
     */
    public void deleteLevel(
    ) {
        this._has_level= false;
    }

    /**
     */
    public void deleteSpeed(
    ) {
        this._has_speed= false;
    }

    /**
     * Returns the value of field 'level'.
     * 
     * @return the value of field 'Level'.
     */
    public float getLevel(
    ) {
        return this._level;
    }

    /**
     * Returns the value of field 'speed'.
     * 
     * @return the value of field 'Speed'.
     */
    public float getSpeed(
    ) {
        return this._speed;
    }

    /**
     * Method hasLevel.
     * 
     * @return true if at least one Level has been added
     */
    public boolean hasLevel(
    ) {
        return this._has_level;
    }

    /**
     * Method hasSpeed.
     * 
     * @return true if at least one Speed has been added
     */
    public boolean hasSpeed(
    ) {
        return this._has_speed;
    }

    /**
     * Sets the value of field 'level'.
     * 
     * @param level the value of field 'level'.
     */
    public void setLevel(
            final float level) {
        this._level = level;
        this._has_level = true;
    }

    /**
     * Sets the value of field 'speed'.
     * 
     * @param speed the value of field 'speed'.
     */
    public void setSpeed(
            final float speed) {
        this._speed = speed;
        this._has_speed = true;
    }

}
