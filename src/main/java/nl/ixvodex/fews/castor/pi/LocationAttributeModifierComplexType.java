/*
 * Holds a location attribute modifier: the location and attribute ids and one slot for each kind
 * of value. Reference fields count as absent when they are null. The double number cannot be null,
 * so a separate flag records whether it holds a value; setNumber sets that flag and deleteNumber
 * clears it.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type LocationAttributeModifierComplexType: a location attribute modifier (one value: text, number, boolean or date and time).
 */
public class LocationAttributeModifierComplexType implements java.io.Serializable {

    private String _locationId;

    private String _attributeId;

    private String _text;

    private double _number;
    /**
     * deleteNumber clears only this flag, so getNumber still returns the last value set, and
     * presence must be read from hasNumber.
     */
    private boolean _has_number;

    /**
     * The boolean value stays the String it was given and is not parsed to true or false here.
     */
    private String _boolean;

    private org.exolab.castor.types.Date _date;

    private org.exolab.castor.types.Time _time;

    public LocationAttributeModifierComplexType() {
        super();
    }

    public String getLocationId() {
        return this._locationId;
    }

    public void setLocationId(final String locationId) {
        this._locationId = locationId;
    }

    public String getAttributeId() {
        return this._attributeId;
    }

    public void setAttributeId(final String attributeId) {
        this._attributeId = attributeId;
    }

    public String getText() {
        return this._text;
    }

    public void setText(final String text) {
        this._text = text;
    }

    public double getNumber() {
        return this._number;
    }

    public boolean hasNumber() {
        return this._has_number;
    }

    public void deleteNumber() {
        this._has_number = false;
    }

    public void setNumber(final double number) {
        this._number = number;
        this._has_number = true;
    }

    public String getBoolean() {
        return this._boolean;
    }

    /**
     * The parameter has the same name as the field, so the this qualifier is what makes the
     * assignment reach the field.
     */
    public void setBoolean(final String _boolean) {
        this._boolean = _boolean;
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
