/*
 * Plain holder for three strings, key, locationId and attributeId, which
 * LocationAttributePropertyComplexTypeDescriptor maps to XML attributes. The setters store values
 * as given without checks. Presence and length rules apply only when validate or isValid runs
 * Castor's Validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LocationAttributePropertyComplexType.
 */
@SuppressWarnings("serial")
public class LocationAttributePropertyComplexType implements java.io.Serializable {

    /**
     * All three start null, and the descriptor marks each one required, so a fresh instance fails
     * validate until all three are set.
     */
    private String _key;
    private String _locationId;
    private String _attributeId;

    public LocationAttributePropertyComplexType() {
        super();
    }

    public String getAttributeId() {
        return this._attributeId;
    }

    public String getKey() {
        return this._key;
    }

    public String getLocationId() {
        return this._locationId;
    }

    /**
     * Returns false instead of throwing, for example when key is empty or longer than 64
     * characters.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void setAttributeId(String attributeId) {
        this._attributeId = attributeId;
    }

    public void setKey(String key) {
        this._key = key;
    }

    public void setLocationId(String locationId) {
        this._locationId = locationId;
    }

    /**
     * Static factory: Castor creates the instance and fills the three fields through the setters
     * bound in the descriptor.
     */
    public static nl.ixvodex.fews.castor.LocationAttributePropertyComplexType unmarshalLocationAttributePropertyComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.LocationAttributePropertyComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LocationAttributePropertyComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
