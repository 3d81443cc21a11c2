/*
 * Holds an int minute value and a string attribute id for one alternative of an XML choice, and
 * converts itself to and from XML with Castor.
 * SelectNumberedTidalPeaksComplexTypeChoice2Descriptor supplies the field list and rules, and it
 * calls the getters, setters and has-method here as accessors. validate, isValid and marshal check
 * the values against that descriptor's validators.
 */
package nl.ixvodex.fews.castor;

public class SelectNumberedTidalPeaksComplexTypeChoice2 implements java.io.Serializable {
    private int _minutesAfterTidalExtreme;
    /**
     * Lets the descriptor's handler tell an unset value from an explicit 0, because
     * getMinutesAfterTidalExtreme returns 0 in both cases.
     */
    private boolean _has_minutesAfterTidalExtreme;
    private String _minutesAfterTidalExtremeAttributeId;

    public int getMinutesAfterTidalExtreme() {
        return _minutesAfterTidalExtreme;
    }

    public String getMinutesAfterTidalExtremeAttributeId() {
        return _minutesAfterTidalExtremeAttributeId;
    }

    public boolean hasMinutesAfterTidalExtreme() {
        return _has_minutesAfterTidalExtreme;
    }

    /**
     * Only ValidationException becomes false, so a length or occurrence failure reads as invalid
     * while other errors still throw.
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

    /**
     * The descriptor marks this value required with at least one occurrence; the has-flag raised
     * here is what its handler is given to see it as set.
     */
    public void setMinutesAfterTidalExtreme(int minutesAfterTidalExtreme) {
        this._minutesAfterTidalExtreme = minutesAfterTidalExtreme;
        _has_minutesAfterTidalExtreme = true;
    }

    public void setMinutesAfterTidalExtremeAttributeId(String minutesAfterTidalExtremeAttributeId) {
        _minutesAfterTidalExtremeAttributeId = minutesAfterTidalExtremeAttributeId;
    }

    /**
     * The cast is sound because the class itself is passed to Castor as the target type.
     */
    public static SelectNumberedTidalPeaksComplexTypeChoice2 unmarshalSelectNumberedTidalPeaksComplexTypeChoice2(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (SelectNumberedTidalPeaksComplexTypeChoice2) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice2.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
