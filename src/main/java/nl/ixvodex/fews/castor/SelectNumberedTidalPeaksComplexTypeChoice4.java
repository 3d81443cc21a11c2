/*
 * Holds one float value and a string attribute id for one alternative of an XML choice, and
 * converts itself to and from XML with Castor. A has-flag raised by the float's setter marks it as
 * set, since a primitive float cannot be null.
 * SelectNumberedTidalPeaksComplexTypeChoice4Descriptor supplies the rules, and validate, isValid
 * and marshal rely on it.
 */
package nl.ixvodex.fews.castor;

public class SelectNumberedTidalPeaksComplexTypeChoice4 implements java.io.Serializable {
    private float _validDifferenceExceedence;
    /**
     * Distinguishes an explicit 0.0f from a value never set, which getValidDifferenceExceedence
     * cannot do; nothing in this class clears it.
     */
    private boolean _has_validDifferenceExceedence;
    private String _validDifferenceExceedenceAttributeId;

    public float getValidDifferenceExceedence() {
        return _validDifferenceExceedence;
    }

    public String getValidDifferenceExceedenceAttributeId() {
        return _validDifferenceExceedenceAttributeId;
    }

    public boolean hasValidDifferenceExceedence() {
        return _has_validDifferenceExceedence;
    }

    /**
     * Only a ValidationException, such as a missing or empty attribute id, returns false; any
     * other exception still propagates.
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
     * Any float, 0.0f included, raises the flag, and the descriptor's required check needs it set.
     */
    public void setValidDifferenceExceedence(float validDifferenceExceedence) {
        this._validDifferenceExceedence = validDifferenceExceedence;
        _has_validDifferenceExceedence = true;
    }

    public void setValidDifferenceExceedenceAttributeId(String validDifferenceExceedenceAttributeId) {
        _validDifferenceExceedenceAttributeId = validDifferenceExceedenceAttributeId;
    }

    /**
     * The cast is sound because this class is passed to Castor as the target type.
     */
    public static SelectNumberedTidalPeaksComplexTypeChoice4 unmarshalSelectNumberedTidalPeaksComplexTypeChoice4(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (SelectNumberedTidalPeaksComplexTypeChoice4) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice4.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
