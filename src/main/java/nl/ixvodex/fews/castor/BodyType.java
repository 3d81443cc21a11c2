/*
 * Holds a single string value, which stays null until setValue is called.
 */
package nl.ixvodex.fews.castor;

/**
 * The text of an e-mail alert.
 */
public class BodyType implements java.io.Serializable {

    private java.lang.String _value;

    public java.lang.String getValue() {
        return this._value;
    }

    public void setValue(final java.lang.String value) {
        this._value = value;
    }
}
