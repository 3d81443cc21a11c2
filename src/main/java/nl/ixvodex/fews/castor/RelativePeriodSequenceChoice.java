package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Choice holder for relativePeriod or relativeStartTime. The setters are independent, so keeping
 * only one of the two set is left to callers and to validation.
 */
public class RelativePeriodSequenceChoice implements Serializable {
    private RelativePeriodComplexType _relativePeriod;
    private RelativeTimeComplexType _relativeStartTime;

    public RelativePeriodSequenceChoice() {
        super();
    }

    /**
     * 
     * 
     * @return the value of field 'RelativePeriod'.
     */
    public RelativePeriodComplexType getRelativePeriod() {
        return this._relativePeriod;
    }

    /**
     * 
     * 
     * @return the value of field 'RelativeStartTime'.
     */
    public RelativeTimeComplexType getRelativeStartTime() {
        return this._relativeStartTime;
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
     * @param vRelativePeriod the value of field 'RelativePeriod'.
     */
    public void setRelativePeriod(final RelativePeriodComplexType vRelativePeriod) {
        // Does not clear _relativeStartTime. Setting both fields leaves both in place.
        this._relativePeriod = vRelativePeriod;
    }

    /**
     * 
     * 
     * @param vRelativeStartTime the value of field 'RelativeStartTime'.
     */
    public void setRelativeStartTime(final RelativeTimeComplexType vRelativeStartTime) {
        // Does not clear _relativePeriod. Setting both fields leaves both in place.
        this._relativeStartTime = vRelativeStartTime;
    }

    /**
     * Method unmarshalRelativePeriodSequenceChoice.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.RelativePeriodSequenceChoice
     */
    public static RelativePeriodSequenceChoice unmarshalRelativePeriodSequenceChoice(
            final java.io.Reader reader) throws MarshalException, ValidationException {
        // The cast matches the class handed to the unmarshaller.
        return (RelativePeriodSequenceChoice) Unmarshaller.unmarshal(RelativePeriodSequenceChoice.class,
                reader);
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
