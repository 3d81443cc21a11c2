/*
 * Holds four limit functions, hardMax, hardMin, softMax and softMin, all of type
 * ExtremeValuesValidationLimitFunctionComplexType, as a Castor-mapped bean. Each setter only
 * stores the reference it receives and each getter returns it. Nothing here checks that the hard
 * and soft limits agree with each other or that any of them is present. Castor's Marshaller and
 * Unmarshaller move the object to and from XML, and validate runs Castor's Validator over the
 * current values; isValid reports the same check as a boolean.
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

public class ExtremeValuesFunctionsComplexType implements Serializable {
    private ExtremeValuesValidationLimitFunctionComplexType _hardMax;
    private ExtremeValuesValidationLimitFunctionComplexType _hardMin;
    private ExtremeValuesValidationLimitFunctionComplexType _softMax;
    private ExtremeValuesValidationLimitFunctionComplexType _softMin;

    public ExtremeValuesValidationLimitFunctionComplexType getHardMax() {
        return this._hardMax;
    }

    public ExtremeValuesValidationLimitFunctionComplexType getHardMin() {
        return this._hardMin;
    }

    public ExtremeValuesValidationLimitFunctionComplexType getSoftMax() {
        return this._softMax;
    }

    public ExtremeValuesValidationLimitFunctionComplexType getSoftMin() {
        return this._softMin;
    }

    /**
     * Only a ValidationException is turned into false; other exceptions from validate reach the
     * caller.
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

    /**
     * Passing null clears the field. The four setters are independent of each other, so the order
     * in which they are called does not matter.
     */
    public void setHardMax(final ExtremeValuesValidationLimitFunctionComplexType hardMax) {
        this._hardMax = hardMax;
    }

    public void setHardMin(final ExtremeValuesValidationLimitFunctionComplexType hardMin) {
        this._hardMin = hardMin;
    }

    public void setSoftMax(final ExtremeValuesValidationLimitFunctionComplexType softMax) {
        this._softMax = softMax;
    }

    public void setSoftMin(final ExtremeValuesValidationLimitFunctionComplexType softMin) {
        this._softMin = softMin;
    }

    public static ExtremeValuesFunctionsComplexType unmarshalExtremeValuesFunctionsComplexType(final Reader in)
            throws MarshalException, ValidationException {
        return (ExtremeValuesFunctionsComplexType) Unmarshaller.unmarshal(ExtremeValuesFunctionsComplexType.class, in);
    }

    public void validate() throws ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
