package nl.ixvodex.fews.castor;

/**
 * Class CorrelationEventComplexType.
 */
public class CorrelationEventComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _eventId;

    private org.exolab.castor.types.Date _date;

    private org.exolab.castor.types.Time _time;

    private float _value;

    private java.lang.String _tag;

    private java.lang.String _comment;

    private java.lang.String _tag1;

    private java.lang.String _tag2;

    private java.lang.String _tag3;

    private java.lang.String _tag4;


      //----------------/
     //- Constructors -/
    //----------------/

    public CorrelationEventComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.CorrelationEventComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'comment'.
     * 
     * @return the value of field 'Comment'.
     */
    public java.lang.String getComment(
    ) {
        return this._comment;
    }

    /**
     * Returns the value of field 'date'.
     * 
     * @return the value of field 'Date'.
     */
    public org.exolab.castor.types.Date getDate(
    ) {
        return this._date;
    }

    /**
     * Returns the value of field 'eventId'.
     * 
     * @return the value of field 'EventId'.
     */
    public java.lang.String getEventId(
    ) {
        return this._eventId;
    }

    /**
     * Returns the value of field 'tag'.
     * 
     * @return the value of field 'Tag'.
     */
    public java.lang.String getTag(
    ) {
        return this._tag;
    }

    /**
     * Returns the value of field 'tag1'.
     * 
     * @return the value of field 'Tag1'.
     */
    public java.lang.String getTag1(
    ) {
        return this._tag1;
    }

    /**
     * Returns the value of field 'tag2'.
     * 
     * @return the value of field 'Tag2'.
     */
    public java.lang.String getTag2(
    ) {
        return this._tag2;
    }

    /**
     * Returns the value of field 'tag3'.
     * 
     * @return the value of field 'Tag3'.
     */
    public java.lang.String getTag3(
    ) {
        return this._tag3;
    }

    /**
     * Returns the value of field 'tag4'.
     * 
     * @return the value of field 'Tag4'.
     */
    public java.lang.String getTag4(
    ) {
        return this._tag4;
    }

    /**
     * Returns the value of field 'time'.
     * 
     * @return the value of field 'Time'.
     */
    public org.exolab.castor.types.Time getTime(
    ) {
        return this._time;
    }

    /**
     * Returns the value of field 'value'.
     * 
     * @return the value of field 'Value'.
     */
    public float getValue(
    ) {
        return this._value;
    }

    // setters castor needs to read the correlation config files
    public void setEventId(final java.lang.String eventId) {
        this._eventId = eventId;
    }

    public void setDate(final org.exolab.castor.types.Date date) {
        this._date = date;
    }

    public void setTime(final org.exolab.castor.types.Time time) {
        this._time = time;
    }

    public void setValue(final float value) {
        this._value = value;
    }

    public void setTag(final java.lang.String tag) {
        this._tag = tag;
    }

}
