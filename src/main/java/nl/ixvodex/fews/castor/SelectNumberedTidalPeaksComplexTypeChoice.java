/*
 * Holds one int minute value and a string attribute id for one alternative of an XML choice, and
 * reads and writes itself as XML through Castor. The int is paired with a has-flag that only its
 * setter raises, because a primitive cannot be null. validate, isValid and both marshal methods
 * rely on Castor finding a class descriptor for this type that lists its fields and their rules.
 */
package nl.ixvodex.fews.castor;

public class SelectNumberedTidalPeaksComplexTypeChoice implements java.io.Serializable {
    private int _minutesBeforeTidalExtreme;
    /**
     * True once setMinutesBeforeTidalExtreme has been called, even with 0; nothing in this class
     * sets it back to false.
     */
    private boolean _has_minutesBeforeTidalExtreme;
    private String _minutesBeforeTidalExtremeAttributeId;

    public int getMinutesBeforeTidalExtreme() {
        return _minutesBeforeTidalExtreme;
    }

    public String getMinutesBeforeTidalExtremeAttributeId() {
        return _minutesBeforeTidalExtremeAttributeId;
    }

    public boolean hasMinutesBeforeTidalExtreme() {
        return _has_minutesBeforeTidalExtreme;
    }

    /**
     * Only ValidationException is turned into false; any other exception thrown while validating
     * still propagates to the caller.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException e) {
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

    public void setMinutesBeforeTidalExtreme(int minutesBeforeTidalExtreme) {
        this._minutesBeforeTidalExtreme = minutesBeforeTidalExtreme;
        _has_minutesBeforeTidalExtreme = true;
    }

    public void setMinutesBeforeTidalExtremeAttributeId(String minutesBeforeTidalExtremeAttributeId) {
        _minutesBeforeTidalExtremeAttributeId = minutesBeforeTidalExtremeAttributeId;
    }

    /**
     * The cast holds because this class is the type passed to Castor to create; a malformed or
     * non-matching document surfaces as MarshalException or ValidationException instead.
     */
    public static SelectNumberedTidalPeaksComplexTypeChoice unmarshalSelectNumberedTidalPeaksComplexTypeChoice(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (SelectNumberedTidalPeaksComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice.class, reader);
    }

    /**
     * A new Validator is created on each call, so no validation state is kept between calls.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
