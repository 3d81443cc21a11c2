package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Binding for a period choice followed by four cardinal time step references. All five fields
 * start null, and any of them may be left null.
 */
public class RelativePeriodSequence implements Serializable {
    /**
     * Holds either a relative period or a relative start time.
     */
    private RelativePeriodSequenceChoice _relativePeriodSequenceChoice;
    private TimeStepComplexType _cardinalTimeStepStartTime;
    private TimeStepComplexType _initialStartTimeCardinalTimeStep;
    private TimeStepComplexType _cardinalTimeStepEndTime;
    private TimeStepComplexType _initialEndTimeCardinalTimeStep;

    public RelativePeriodSequence() {
        super();
    }

    /**
     * 
     * 
     * @return the value of field 'CardinalTimeStepEndTime'.
     */
    public TimeStepComplexType getCardinalTimeStepEndTime() {
        return this._cardinalTimeStepEndTime;
    }

    /**
     * 
     * 
     * @return the value of field 'CardinalTimeStepStartTime'.
     */
    public TimeStepComplexType getCardinalTimeStepStartTime() {
        return this._cardinalTimeStepStartTime;
    }

    /**
     * 
     * 
     * @return the value of field 'InitialEndTimeCardinalTimeStep'.
     */
    public TimeStepComplexType getInitialEndTimeCardinalTimeStep() {
        return this._initialEndTimeCardinalTimeStep;
    }

    /**
     * 
     * 
     * @return the value of field 'InitialStartTimeCardinalTimeStep'.
     */
    public TimeStepComplexType getInitialStartTimeCardinalTimeStep() {
        return this._initialStartTimeCardinalTimeStep;
    }

    /**
     * 
     * 
     * @return the value of field 'RelativePeriodSequenceChoice'.
     */
    public RelativePeriodSequenceChoice getRelativePeriodSequenceChoice() {
        return this._relativePeriodSequenceChoice;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Reports failure as false instead of throwing; the reason is lost.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out) throws MarshalException, ValidationException {
        // Castor marshals through this class's descriptor. Both ValidationException and
        // MarshalException can come out of this call.
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
            MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vCardinalTimeStepEndTime the value of field 'CardinalTimeStepEndTime'.
     */
    public void setCardinalTimeStepEndTime(final TimeStepComplexType vCardinalTimeStepEndTime) {
        // Stores the reference as given. Later changes made through the caller's object show up
        // here too.
        this._cardinalTimeStepEndTime = vCardinalTimeStepEndTime;
    }

    /**
     * 
     * 
     * @param vCardinalTimeStepStartTime the value of field 'CardinalTimeStepStartTime'.
     */
    public void setCardinalTimeStepStartTime(final TimeStepComplexType vCardinalTimeStepStartTime) {
        this._cardinalTimeStepStartTime = vCardinalTimeStepStartTime;
    }

    /**
     * 
     * 
     * @param vInitialEndTimeCardinalTimeStep the value of field 'InitialEndTimeCardinalTimeStep'.
     */
    public void setInitialEndTimeCardinalTimeStep(
            final TimeStepComplexType vInitialEndTimeCardinalTimeStep) {
        this._initialEndTimeCardinalTimeStep = vInitialEndTimeCardinalTimeStep;
    }

    /**
     * 
     * 
     * @param vInitialStartTimeCardinalTimeStep the value of field 'InitialStartTimeCardinalTimeStep'
     */
    public void setInitialStartTimeCardinalTimeStep(
            final TimeStepComplexType vInitialStartTimeCardinalTimeStep) {
        this._initialStartTimeCardinalTimeStep = vInitialStartTimeCardinalTimeStep;
    }

    /**
     * 
     * 
     * @param vRelativePeriodSequenceChoice the value of field 'RelativePeriodSequenceChoice'.
     */
    public void setRelativePeriodSequenceChoice(
            final RelativePeriodSequenceChoice vRelativePeriodSequenceChoice) {
        // Replaces the whole choice holder; the previous holder is not modified.
        this._relativePeriodSequenceChoice = vRelativePeriodSequenceChoice;
    }

    /**
     * Method unmarshalRelativePeriodSequence.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.RelativePeriodSequence
     */
    public static RelativePeriodSequence unmarshalRelativePeriodSequence(final java.io.Reader reader)
            throws MarshalException, ValidationException {
        // The cast matches the class handed to the unmarshaller.
        return (RelativePeriodSequence) Unmarshaller.unmarshal(RelativePeriodSequence.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance
     *             according to the schema
     */
    public void validate() throws ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
