package nl.ixvodex.fews.castor.pi;

/**
 * A date and a time of day, both required attributes, per DateTimeComplexTypeDescriptor. The time
 * zone is the one of the document that holds it.
 */
public class DateTimeComplexType implements java.io.Serializable {

    private org.exolab.castor.types.Date _date;
    private org.exolab.castor.types.Time _time;

    public org.exolab.castor.types.Date getDate() {
        return this._date;
    }

    public org.exolab.castor.types.Time getTime() {
        return this._time;
    }

    public void setDate(final org.exolab.castor.types.Date date) {
        this._date = date;
    }

    public void setTime(final org.exolab.castor.types.Time time) {
        this._time = time;
    }

}
