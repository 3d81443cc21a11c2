/*
 * Plain bean for a PI profile x-data entry with a label string and a float value.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type ProfileXdataComplexType.
 */
public class ProfileXdataComplexType implements java.io.Serializable {

    private java.lang.String _label;

    /**
     * No presence flag: an unset value reads as 0.0f, same as an explicit zero.
     */
    private float _value;

    public java.lang.String getLabel() {
        return this._label;
    }

    public float getValue() {
        return this._value;
    }

    public void setLabel(java.lang.String label) {
        this._label = label;
    }

    public void setValue(float value) {
        this._value = value;
    }
}
