/*
 * Carries one mapping entry: an internal location set and an internal qualifier with four numbered
 * variants, plus an external location function and an external qualifier function with four
 * numbered variants. Each of these has a getter and a setter. The object is read from XML through
 * the static unmarshal method, written through either marshal overload, and checked with validate
 * or isValid. Each of these hands the whole object to Castor. No method reads one field to compute
 * another, so fields can be set in any order and a partly filled object is still accepted by the
 * setters.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class LocationIdFunctionMapComplexType implements Serializable {
    /**
     * Every field starts as null and stays null until its setter runs. Setters store the value as
     * given, with no checks, so passing null clears a field again.
     */
    private String _internalLocationSet;

    private String _internalQualifier;

    /**
     * The numbered qualifiers are separate fields. Setting one leaves the unnumbered qualifier and
     * the other numbered ones unchanged.
     */
    private String _internalQualifier1;

    private String _internalQualifier2;

    private String _internalQualifier3;

    private String _internalQualifier4;

    /**
     * The external values are stored apart from the internal ones. No method here copies or
     * derives one side from the other, so callers must set both.
     */
    private String _externalLocationFunction;

    private String _externalQualifierFunction;

    private String _externalQualifierFunction1;

    private String _externalQualifierFunction2;

    private String _externalQualifierFunction3;

    private String _externalQualifierFunction4;

    public LocationIdFunctionMapComplexType() {
        super();
    }

    public String getExternalLocationFunction() {
        return this._externalLocationFunction;
    }

    public String getExternalQualifierFunction() {
        return this._externalQualifierFunction;
    }

    public String getExternalQualifierFunction1() {
        return this._externalQualifierFunction1;
    }

    public String getExternalQualifierFunction2() {
        return this._externalQualifierFunction2;
    }

    public String getExternalQualifierFunction3() {
        return this._externalQualifierFunction3;
    }

    public String getExternalQualifierFunction4() {
        return this._externalQualifierFunction4;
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
            // Turns a ValidationException into false, so callers can test the object without
            // handling the checked exception. Other exceptions still propagate.
            this.validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Writes this object as XML to the writer. MarshalException reports a failure to produce
        // or write the output, and ValidationException reports an object Castor rejects.
        Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Same as the Writer overload, but it sends SAX events to the handler instead of text, so
        // the caller's ContentHandler decides what becomes of the output.
        Marshaller.marshal(this, handler);
    }

    public void setExternalLocationFunction(final String externalLocationFunction) {
        this._externalLocationFunction = externalLocationFunction;
    }

    public void setExternalQualifierFunction(final String externalQualifierFunction) {
        this._externalQualifierFunction = externalQualifierFunction;
    }

    public void setExternalQualifierFunction1(final String externalQualifierFunction1) {
        this._externalQualifierFunction1 = externalQualifierFunction1;
    }

    public void setExternalQualifierFunction2(final String externalQualifierFunction2) {
        this._externalQualifierFunction2 = externalQualifierFunction2;
    }

    public void setExternalQualifierFunction3(final String externalQualifierFunction3) {
        this._externalQualifierFunction3 = externalQualifierFunction3;
    }

    public void setExternalQualifierFunction4(final String externalQualifierFunction4) {
        this._externalQualifierFunction4 = externalQualifierFunction4;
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

    public static LocationIdFunctionMapComplexType unmarshalLocationIdFunctionMapComplexType(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Static factory: Castor reads the XML from the reader and builds a fresh instance. The
        // cast holds because this class is the one passed to Unmarshaller.
        return (LocationIdFunctionMapComplexType) Unmarshaller.unmarshal(
                LocationIdFunctionMapComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on every call, so no validation state is kept between calls.
        final Validator validator = new Validator();
        validator.validate(this);
    }

}
