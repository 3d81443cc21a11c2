/*
 * Holds a key and a value, both as strings. The value is never parsed as a number, so any text, or
 * null, is stored as given.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type DoublePropertyComplexType.
 */
public class DoublePropertyComplexType implements java.io.Serializable {

    private java.lang.String _key;

    private java.lang.String _value;

    public java.lang.String getKey() {
        return this._key;
    }

    public void setKey(final java.lang.String key) {
        this._key = key;
    }

    public java.lang.String getValue() {
        return this._value;
    }

    public void setValue(final java.lang.String value) {
        this._value = value;
    }
}
