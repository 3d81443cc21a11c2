/*
 * Holds the two alternatives for an axis format: an AxisFormatSequence or an AxesSequence, each a
 * plain reference that stays null until set. The class itself does not stop both from being set.
 * The rule that they are alternatives comes from its descriptor and is applied when Castor
 * validates or marshals the object. XML conversion and validation delegate to Castor's static
 * helpers.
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

public class ChartAxisFormatChoice implements Serializable {
    private AxisFormatSequence _axisFormatSequence;
    private AxesSequence _axesSequence;

    public ChartAxisFormatChoice() {
        super();
    }

    public AxesSequence getAxesSequence() {
        return this._axesSequence;
    }

    public AxisFormatSequence getAxisFormatSequence() {
        return this._axisFormatSequence;
    }

    /**
     * Any ValidationException, including a choice-rule failure, becomes false and its detail is
     * dropped.
     */
    public boolean isValid() {
        try {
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

    /**
     * Stores the caller's object itself, and does not clear the other alternative.
     */
    public void setAxesSequence(AxesSequence axesSequence) {
        this._axesSequence = axesSequence;
    }

    public void setAxisFormatSequence(AxisFormatSequence axisFormatSequence) {
        this._axisFormatSequence = axisFormatSequence;
    }

    public static ChartAxisFormatChoice unmarshalChartAxisFormatChoice(Reader reader)
            throws MarshalException, ValidationException {
        // Castor finds ChartAxisFormatChoiceDescriptor for the class, so the descriptor's choice
        // rules apply while reading.
        return (ChartAxisFormatChoice) Unmarshaller.unmarshal(ChartAxisFormatChoice.class, reader);
    }

    public void validate() throws ValidationException {
        (new Validator()).validate(this);
    }
}
