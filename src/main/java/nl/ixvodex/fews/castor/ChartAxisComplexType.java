/*
 * Holds an axis's optional numeric min and max limits and the required group of axis format
 * elements, and binds them to XML through Castor. Each primitive limit is paired with a has-flag:
 * the setter stores the value and raises the flag, and the delete method lowers only the flag.
 * marshal, unmarshal and validate all delegate to Castor's static Marshaller, Unmarshaller and
 * Validator, which work through the class's descriptor.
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

public class ChartAxisComplexType implements Serializable {
    private double _min;
    /**
     * Tells a real min apart from the default 0.0, which the double field cannot express on its
     * own.
     */
    private boolean _has_min;
    private double _max;
    private boolean _has_max;
    private AxisFormatSequence _axisFormatSequence;

    public ChartAxisComplexType() {
        super();
    }

    public void deleteMax() {
        // Only the flag is cleared, so getMax still returns the old value afterwards; callers
        // should check hasMax first.
        this._has_max = false;
    }

    public void deleteMin() {
        this._has_min = false;
    }

    public AxisFormatSequence getAxisFormatSequence() {
        return this._axisFormatSequence;
    }

    public double getMax() {
        return this._max;
    }

    /**
     * Returns 0.0 if setMin was never called, which looks the same as an explicit zero unless
     * hasMin is checked.
     */
    public double getMin() {
        return this._min;
    }

    public boolean hasMax() {
        return this._has_max;
    }

    public boolean hasMin() {
        return this._has_min;
    }

    public boolean isValid() {
        try {
            // Any ValidationException becomes false and its message is dropped; call validate
            // directly to learn which rule failed.
            this.validate();
        } catch (ValidationException e) {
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

    public void setAxisFormatSequence(AxisFormatSequence axisFormatSequence) {
        this._axisFormatSequence = axisFormatSequence;
    }

    public void setMax(double max) {
        this._max = max;
        this._has_max = true;
    }

    public void setMin(double min) {
        this._min = min;
        this._has_min = true;
    }

    public static ChartAxisComplexType unmarshalChartAxisComplexType(Reader reader)
            throws MarshalException, ValidationException {
        // The cast holds because the Unmarshaller was asked for exactly this class.
        return (ChartAxisComplexType) Unmarshaller.unmarshal(ChartAxisComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        (new Validator()).validate(this);
    }
}
