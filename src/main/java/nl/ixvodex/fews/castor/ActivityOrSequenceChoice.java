/*
 * Bean for a choice between one activity and one sequence, each held in its own field, with Castor
 * marshal, unmarshal and validate entry points. ActivityOrSequenceChoiceDescriptor, whose
 * getJavaClass names this class, declares the choice and supplies the rules that validate checks.
 */
package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.ContentHandler;

public class ActivityOrSequenceChoice implements java.io.Serializable {
    private ActivityComplexType _activity;
    private SequenceComplexType _sequence;

    public ActivityOrSequenceChoice() {
        super();
    }

    public ActivityComplexType getActivity() {
        return this._activity;
    }

    public SequenceComplexType getSequence() {
        return _sequence;
    }

    public boolean isValid() {
        try {
            // Only a ValidationException maps to false; other exceptions propagate.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setActivity(ActivityComplexType activity) {
        // The two setters do not touch each other's field, so an object can hold both an activity
        // and a sequence until validation runs.
        this._activity = activity;
    }

    public void setSequence(SequenceComplexType sequence) {
        this._sequence = sequence;
    }

    public static nl.ixvodex.fews.castor.ActivityOrSequenceChoice unmarshalActivityOrSequenceChoice(Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Casts Castor's Object result to this type; bad input surfaces as MarshalException or
        // ValidationException.
        return (nl.ixvodex.fews.castor.ActivityOrSequenceChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ActivityOrSequenceChoice.class, reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // Walks this object's fields using the rules in ActivityOrSequenceChoiceDescriptor and
        // throws ValidationException on a breach.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
