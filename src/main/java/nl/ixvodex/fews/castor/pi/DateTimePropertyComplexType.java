/*
 * Holds a key string and a Castor Date and Time as plain fields. The setters store whatever they
 * get, null included, and the getters return the last stored reference.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type DateTimePropertyComplexType.
 */
public class DateTimePropertyComplexType implements java.io.Serializable {

    /**
     * DateTimePropertyComplexTypeDescriptor writes and reads this as the key attribute.
     */
    private java.lang.String _key;

    private org.exolab.castor.types.Date _date;

    private org.exolab.castor.types.Time _time;

    public java.lang.String getKey() {
        return this._key;
    }

    public void setKey(final java.lang.String key) {
        this._key = key;
    }

    public org.exolab.castor.types.Date getDate() {
        return this._date;
    }

    public void setDate(final org.exolab.castor.types.Date date) {
        this._date = date;
    }

    public org.exolab.castor.types.Time getTime() {
        return this._time;
    }

    public void setTime(final org.exolab.castor.types.Time time) {
        this._time = time;
    }
}
