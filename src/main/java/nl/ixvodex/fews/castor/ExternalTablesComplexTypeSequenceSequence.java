/*
 * Holds a pair of table objects, one ParameterNodesTableComplexType and one
 * ParameterNodeParametersTableComplexType, as a bean that Castor maps to and from XML. The getters
 * and setters only store and return references, so either field is null until its setter runs. The
 * two marshal overloads write this object through Castor's static Marshaller to a Writer or a SAX
 * ContentHandler, and the static unmarshal method reads an instance from a Reader. validate and
 * isValid run Castor's Validator over the current field values, so they reflect whatever the
 * setters last stored.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class ExternalTablesComplexTypeSequenceSequence implements Serializable {
    private ParameterNodesTableComplexType _parameterNodesTable;
    private ParameterNodeParametersTableComplexType _parameterNodeParametersTable;

    public ParameterNodeParametersTableComplexType getParameterNodeParametersTable() {
        return this._parameterNodeParametersTable;
    }

    public ParameterNodesTableComplexType getParameterNodesTable() {
        return this._parameterNodesTable;
    }

    /**
     * A ValidationException from validate becomes false here; any other runtime exception still
     * propagates to the caller.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setParameterNodeParametersTable(final ParameterNodeParametersTableComplexType parameterNodeParametersTable) {
        this._parameterNodeParametersTable = parameterNodeParametersTable;
    }

    public void setParameterNodesTable(final ParameterNodesTableComplexType parameterNodesTable) {
        this._parameterNodesTable = parameterNodesTable;
    }

    public static ExternalTablesComplexTypeSequenceSequence unmarshalExternalTablesComplexTypeSequenceSequence(final Reader in)
            throws MarshalException, ValidationException {
        return (ExternalTablesComplexTypeSequenceSequence) Unmarshaller.unmarshal(ExternalTablesComplexTypeSequenceSequence.class, in);
    }

    public void validate() throws ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
