/*
 * Holds one pattern-based mapping entry: an internal location set and internal location pattern,
 * an external location pattern, and unnumbered plus four numbered qualifiers on each side. Every
 * value is a string with a getter and setter. Castor turns the object into XML through the two
 * marshal overloads and builds it back through the static unmarshal method. validate and isValid
 * run Castor's Validator over it. No method here reads the patterns or qualifiers, so whatever
 * matching they describe happens outside this class, and the setters can be called in any order.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class LocationIdPatternMapComplexType implements java.io.Serializable {
    /**
     * Fields start as null until set. Setters keep the argument exactly as given, with no trimming
     * or checks, and null clears the field.
     */
    private String _internalLocationSet;

    /**
     * Pattern fields are plain strings here. Nothing in this class parses or tests them, so an
     * invalid pattern is stored without complaint.
     */
    private String _internalLocationPattern;

    private String _internalQualifier;

    private String _internalQualifier1;

    private String _internalQualifier2;

    private String _internalQualifier3;

    private String _internalQualifier4;

    /**
     * There is one external pattern but no external location set field. The internal set has no
     * counterpart on the external side in this class.
     */
    private String _externalLocationPattern;

    /**
     * The external qualifiers are separate from the internal ones. Setting an internal qualifier
     * never changes its external namesake, or the reverse.
     */
    private String _externalQualifier;

    private String _externalQualifier1;

    private String _externalQualifier2;

    private String _externalQualifier3;

    private String _externalQualifier4;

    public LocationIdPatternMapComplexType() {
        super();
    }

    public String getExternalLocationPattern() {
        return this._externalLocationPattern;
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

    public String getInternalLocationPattern() {
        return this._internalLocationPattern;
    }

    public String getInternalLocationSet() {
        return this._internalLocationSet;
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
            // Collapses a ValidationException into false so callers can branch without a try
            // block. Other exceptions pass through.
            this.validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Writes the object as XML text to the writer through Castor. Failures surface as
        // MarshalException or, for an object Castor rejects, ValidationException.
        Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Same marshalling as the Writer overload, but it delivers SAX events to the handler,
        // which then controls where the output goes.
        Marshaller.marshal(this, handler);
    }

    public void setExternalLocationPattern(final String externalLocationPattern) {
        this._externalLocationPattern = externalLocationPattern;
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

    public void setInternalLocationPattern(final String internalLocationPattern) {
        this._internalLocationPattern = internalLocationPattern;
    }

    public void setInternalLocationSet(final String internalLocationSet) {
        this._internalLocationSet = internalLocationSet;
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

    public static LocationIdPatternMapComplexType unmarshalLocationIdPatternMapComplexType(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Static factory: Castor parses the reader and creates the instance. The cast holds since
        // this class is the one requested.
        return (LocationIdPatternMapComplexType) Unmarshaller.unmarshal(
                LocationIdPatternMapComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator per call keeps validation free of state from earlier calls.
        final Validator validator = new Validator();
        validator.validate(this);
    }

}
