/*
 * Carries a lower and an upper float bound for Castor XML binding, each paired with a flag that
 * its setter raises. marshal writes the object out through Castor's Marshaller, the static
 * unmarshal method builds one from a Reader, and validate and isValid run Castor's Validator over
 * it.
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

public class InterpolationSerialDirectionLinearDirectionRangeComplexType implements Serializable {
    private float _lowerLimit;
    /**
     * A float field defaults to 0.0, so this flag, not the value, tells whether a lower limit was
     * ever set; nothing here clears it once raised.
     */
    private boolean _has_lowerLimit;
    private float _upperLimit;
    private boolean _has_upperLimit;

    public float getLowerLimit() {
        return _lowerLimit;
    }

    public float getUpperLimit() {
        return _upperLimit;
    }

    public boolean hasLowerLimit() {
        return _has_lowerLimit;
    }

    public boolean hasUpperLimit() {
        return _has_upperLimit;
    }

    /**
     * Turns any ValidationException from validate into false, so the cause is lost; call validate
     * directly to see it.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setLowerLimit(float lowerLimit) {
        this._lowerLimit = lowerLimit;
        // Setting the flag along with the value means hasLowerLimit reports true even when the
        // value given is 0.0.
        _has_lowerLimit = true;
    }

    public void setUpperLimit(float upperLimit) {
        this._upperLimit = upperLimit;
        _has_upperLimit = true;
    }

    public static InterpolationSerialDirectionLinearDirectionRangeComplexType unmarshalInterpolationSerialDirectionLinearDirectionRangeComplexType(Reader reader) throws MarshalException, ValidationException {
        return (InterpolationSerialDirectionLinearDirectionRangeComplexType) Unmarshaller.unmarshal(InterpolationSerialDirectionLinearDirectionRangeComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
