/*
 * Holds one XML choice inside ParallelComplexType, with one slot for each of two alternative
 * sequences, ParallelComplexTypeChoiceSequence and ParallelComplexTypeChoiceSequence2. The setters
 * and getters only store and return references. The XML mapping and rules are in
 * ParallelComplexTypeChoiceDescriptor, which Castor uses for marshal, unmarshal and validate.
 * Setting one slot does not clear the other.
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

public class ParallelComplexTypeChoice implements Serializable {

    /**
     * The first alternative; it stays null until it is set or unmarshalled.
     */
    private ParallelComplexTypeChoiceSequence _parallelComplexTypeChoiceSequence;

    private ParallelComplexTypeChoiceSequence2 _parallelComplexTypeChoiceSequence2;

    public ParallelComplexTypeChoice() {
        super();
    }

    public ParallelComplexTypeChoiceSequence getParallelComplexTypeChoiceSequence(
    ) {
        return this._parallelComplexTypeChoiceSequence;
    }

    public ParallelComplexTypeChoiceSequence2 getParallelComplexTypeChoiceSequence2(
    ) {
        return this._parallelComplexTypeChoiceSequence2;
    }

    public boolean isValid(
    ) {
        // Turns a ValidationException into false. Other runtime exceptions still propagate.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(
            final Writer out)
    throws MarshalException, ValidationException {
        // Delegates to Castor's static Marshaller, which writes this object as XML to the writer.
        Marshaller.marshal(this, out);
    }

    public void marshal(
            final ContentHandler handler)
    throws IOException, MarshalException, ValidationException {
        // Same as the writer variant, but emits SAX events to the handler instead of text.
        Marshaller.marshal(this, handler);
    }

    public void setParallelComplexTypeChoiceSequence(
            final ParallelComplexTypeChoiceSequence parallelComplexTypeChoiceSequence) {
        this._parallelComplexTypeChoiceSequence = parallelComplexTypeChoiceSequence;
    }

    public void setParallelComplexTypeChoiceSequence2(
            final ParallelComplexTypeChoiceSequence2 parallelComplexTypeChoiceSequence2) {
        this._parallelComplexTypeChoiceSequence2 = parallelComplexTypeChoiceSequence2;
    }

    public static ParallelComplexTypeChoice unmarshalParallelComplexTypeChoice(
            final Reader reader)
    throws MarshalException, ValidationException {
        // Castor builds the object from the reader. The cast holds because the class argument
        // names this type.
        return (ParallelComplexTypeChoice) Unmarshaller.unmarshal(
                nl.ixvodex.fews.castor.ParallelComplexTypeChoice.class, reader);
    }

    public void validate(
    ) throws ValidationException {
        // A fresh Validator checks this instance against its descriptor. A failure surfaces as
        // ValidationException, which isValid converts to false.
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
