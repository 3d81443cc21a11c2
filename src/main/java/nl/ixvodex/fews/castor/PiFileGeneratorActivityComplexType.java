/*
 * Holds the settings of one PI file generator activity: a relative period, a time step, a module
 * log file name and a choice object that holds the map stack files. Castor converts it to and from
 * XML through the marshal methods and the static unmarshal method, using
 * PiFileGeneratorActivityComplexTypeDescriptor. That descriptor fixes the element order and the
 * rules that validate checks: the period, time step and choice are required, while the log file
 * name may be null.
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

@SuppressWarnings("UnusedDeclaration")
public class PiFileGeneratorActivityComplexType implements Serializable {
    private RelativePeriodComplexType _relativePeriod;

    private TimeStepComplexType _timeStep;

    private String _moduleLogFile;

    /**
     * Holds the choice group; the descriptor marks this field as a container, so the choice's
     * mapStackFile elements sit directly inside the activity element with no wrapper element of
     * their own.
     */
    private PiFileGeneratorActivityComplexTypeChoice _piFileGeneratorActivityComplexTypeChoice;

    public String getModuleLogFile() {
        return this._moduleLogFile;
    }

    public PiFileGeneratorActivityComplexTypeChoice getPiFileGeneratorActivityComplexTypeChoice() {
        return this._piFileGeneratorActivityComplexTypeChoice;
    }

    public RelativePeriodComplexType getRelativePeriod() {
        return this._relativePeriod;
    }

    public TimeStepComplexType getTimeStep() {
        return this._timeStep;
    }

    /**
     * Returns false on any ValidationException from validate, for example when relativePeriod or
     * timeStep is null, since the descriptor requires both.
     */
    public boolean isValid() {
        try {
            this.validate();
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

    public void setModuleLogFile(final String _moduleLogFile) {
        this._moduleLogFile = _moduleLogFile;
    }

    public void setPiFileGeneratorActivityComplexTypeChoice(final PiFileGeneratorActivityComplexTypeChoice _piFileGeneratorActivityComplexTypeChoice) {
        this._piFileGeneratorActivityComplexTypeChoice = _piFileGeneratorActivityComplexTypeChoice;
    }

    public void setRelativePeriod(final RelativePeriodComplexType _relativePeriod) {
        this._relativePeriod = _relativePeriod;
    }

    public void setTimeStep(final TimeStepComplexType _timeStep) {
        this._timeStep = _timeStep;
    }

    /**
     * Builds a new instance from the XML read from reader; the cast restores the type that
     * Unmarshaller.unmarshal returns as Object.
     */
    public static PiFileGeneratorActivityComplexType unmarshalPiFileGeneratorActivityComplexType(final Reader reader) throws MarshalException, ValidationException {
        return (PiFileGeneratorActivityComplexType) Unmarshaller.unmarshal(PiFileGeneratorActivityComplexType.class, reader);
    }

    /**
     * A new Validator is made on each call, so nothing is kept between calls; it checks this
     * object against its descriptor's field rules.
     */
    public void validate() throws ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
