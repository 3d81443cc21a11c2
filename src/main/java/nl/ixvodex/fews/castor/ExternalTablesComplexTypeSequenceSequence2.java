/*
 * Groups a QualifiersTableComplexType and a QualifierSetsTableComplexType so Castor can carry them
 * as one XML unit. The getters and setters pass the same references in and out without checks, so
 * either field stays null until it is set. The static unmarshal method builds an instance from a
 * Reader and casts Castor's result to this class. The two marshal overloads write the current
 * state to a Writer or a SAX ContentHandler. validate builds a fresh Validator on each call, so
 * repeated checks share no state.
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

public class ExternalTablesComplexTypeSequenceSequence2 implements Serializable {
    private QualifiersTableComplexType _qualifiersTable;
    private QualifierSetsTableComplexType _qualifierSetsTable;

    public QualifierSetsTableComplexType getQualifierSetsTable() {
        return this._qualifierSetsTable;
    }

    public QualifiersTableComplexType getQualifiersTable() {
        return this._qualifiersTable;
    }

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

    public void setQualifierSetsTable(final QualifierSetsTableComplexType qualifierSetsTable) {
        this._qualifierSetsTable = qualifierSetsTable;
    }

    public void setQualifiersTable(final QualifiersTableComplexType qualifiersTable) {
        this._qualifiersTable = qualifiersTable;
    }

    public static ExternalTablesComplexTypeSequenceSequence2 unmarshalExternalTablesComplexTypeSequenceSequence2(final Reader in)
            throws MarshalException, ValidationException {
        // The cast holds because the class object passed in tells Castor which type to build.
        return (ExternalTablesComplexTypeSequenceSequence2) Unmarshaller.unmarshal(ExternalTablesComplexTypeSequenceSequence2.class, in);
    }

    public void validate() throws ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
