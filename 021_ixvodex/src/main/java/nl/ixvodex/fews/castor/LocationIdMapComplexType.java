/*
 * Stores one mapping entry as a bare internal string and an external string, each with an
 * unnumbered qualifier and four numbered qualifiers, all exposed through plain getters and
 * setters. Castor moves the object to and from XML: the static unmarshal method builds one from a
 * reader, and either marshal overload writes it out. validate and isValid let callers check it
 * before writing. The fields are independent, so the order of setter calls does not matter.
 */
package nl.ixvodex.fews.castor;

public class LocationIdMapComplexType implements java.io.Serializable {
    /**
     * All twelve fields default to null. A setter stores its argument unchanged, so null is
     * accepted and simply clears the value.
     */
    private String _internal;

    private String _internalQualifier;

    private String _internalQualifier1;

    private String _internalQualifier2;

    private String _internalQualifier3;

    private String _internalQualifier4;

    /**
     * The external side is kept in its own fields. Nothing here derives it from the internal side,
     * so both sides must be set by the caller.
     */
    private String _external;

    private String _externalQualifier;

    private String _externalQualifier1;

    private String _externalQualifier2;

    private String _externalQualifier3;

    private String _externalQualifier4;

    public LocationIdMapComplexType() {
        super();
    }

    public String getExternal() {
        return this._external;
    }

    public String getExternalQualifier() {
        return this._externalQualifier;
    }

    public String getExternalQualifier1() {
        return this._externalQualifier1;
    }

    public String getExternalQualifier2() {
        return this._externalQualifier2;
    }

    public String getExternalQualifier3() {
        return this._externalQualifier3;
    }

    public String getExternalQualifier4() {
        return this._externalQualifier4;
    }

    public String getInternal() {
        return this._internal;
    }

    public String getInternalQualifier() {
        return this._internalQualifier;
    }

    public String getInternalQualifier1() {
        return this._internalQualifier1;
    }

    public String getInternalQualifier2() {
        return this._internalQualifier2;
    }

    public String getInternalQualifier3() {
        return this._internalQualifier3;
    }

    public String getInternalQualifier4() {
        return this._internalQualifier4;
    }

    public boolean isValid() {
        try {
            // Returns false instead of throwing when Castor reports a ValidationException. Any
            // other exception is not caught.
            this.validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Serialises this object as XML text onto the writer through Castor. The declared
        // ValidationException means an object that fails Castor's checks can stop the write.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Variant of marshal that feeds SAX events to the given ContentHandler rather than writing
        // characters.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void setExternal(final String external) {
        this._external = external;
    }

    public void setExternalQualifier(final String externalQualifier) {
        this._externalQualifier = externalQualifier;
    }

    public void setExternalQualifier1(final String externalQualifier1) {
        this._externalQualifier1 = externalQualifier1;
    }

    public void setExternalQualifier2(final String externalQualifier2) {
        this._externalQualifier2 = externalQualifier2;
    }

    public void setExternalQualifier3(final String externalQualifier3) {
        this._externalQualifier3 = externalQualifier3;
    }

    public void setExternalQualifier4(final String externalQualifier4) {
        this._externalQualifier4 = externalQualifier4;
    }

    public void setInternal(final String internal) {
        this._internal = internal;
    }

    public void setInternalQualifier(final String internalQualifier) {
        this._internalQualifier = internalQualifier;
    }

    public void setInternalQualifier1(final String internalQualifier1) {
        this._internalQualifier1 = internalQualifier1;
    }

    public void setInternalQualifier2(final String internalQualifier2) {
        this._internalQualifier2 = internalQualifier2;
    }

    public void setInternalQualifier3(final String internalQualifier3) {
        this._internalQualifier3 = internalQualifier3;
    }

    public void setInternalQualifier4(final String internalQualifier4) {
        this._internalQualifier4 = internalQualifier4;
    }

    public static LocationIdMapComplexType unmarshalLocationIdMapComplexType(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Builds a new object from XML read from the reader. The cast is sound because
        // Unmarshaller is told which class to create.
        return (LocationIdMapComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
                LocationIdMapComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // Each call uses a new Validator, so results do not depend on earlier calls.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
