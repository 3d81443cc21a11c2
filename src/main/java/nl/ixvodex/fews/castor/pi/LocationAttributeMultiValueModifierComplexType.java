/*
 * Pairs a location id and an attribute id with one LocationAttributeValueChoice that holds the
 * lists of values. The choice stays null until setLocationAttributeValueChoice is called.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type LocationAttributeMultiValueModifierComplexType: a location attribute modifier with several values.
 */
public class LocationAttributeMultiValueModifierComplexType implements java.io.Serializable {

    private String _locationId;

    private String _attributeId;

    private nl.ixvodex.fews.castor.pi.LocationAttributeValueChoice _locationAttributeValueChoice;

    public LocationAttributeMultiValueModifierComplexType() {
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

    public nl.ixvodex.fews.castor.pi.LocationAttributeValueChoice getLocationAttributeValueChoice() {
        return this._locationAttributeValueChoice;
    }

    /**
     * The reference is stored as given, not copied, so values added later through that choice
     * object show up in this modifier.
     */
    public void setLocationAttributeValueChoice(final nl.ixvodex.fews.castor.pi.LocationAttributeValueChoice locationAttributeValueChoice) {
        this._locationAttributeValueChoice = locationAttributeValueChoice;
    }

}
