/*
 * Holds a choice between a string, an int and a float property value, each kept in its own field.
 * Each setter writes only its own field, so setting one leaves the other two as they were, and any
 * of them may be null.
 */
package nl.ixvodex.fews.castor;

/**
 * Choice of properties
 */
public class PropertiesComplexTypeChoiceItem implements java.io.Serializable {

    private StringPropertyComplexType _string;

    private IntPropertyComplexType _int;

    private FloatPropertyComplexType _float;

    public PropertiesComplexTypeChoiceItem() {
        super();
    }

    public FloatPropertyComplexType getFloat() {
        return this._float;
    }

    public IntPropertyComplexType getInt() {
        return this._int;
    }

    public StringPropertyComplexType getString() {
        return this._string;
    }

    public void setFloat(FloatPropertyComplexType _float) {
        this._float = _float;
    }

    public void setInt(IntPropertyComplexType _int) {
        this._int = _int;
    }

    public void setString(StringPropertyComplexType string) {
        this._string = string;
    }

}
