/*
 * Holds the diagnostic settings of one XML element as a Castor-bound bean: a diagnostic module, an
 * optional integer interval and two check sections, each read and written through plain getters
 * and setters with no checks. Castor's Marshaller and Unmarshaller move instances to and from XML,
 * and validate runs Castor's Validator over the object, which isValid turns into a boolean. The
 * int interval is paired with a presence flag so an unset interval can be told apart from an
 * explicit zero.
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

public class DiagnosticDetailsComplexType implements Serializable {
    private ExecuteActivityComplexType _diagnosticModule;
    private int _interval;
    /**
     * Set only by setInterval and never cleared, so once an interval is given hasInterval stays
     * true; before that getInterval returns 0 and this flag is false.
     */
    private boolean _has_interval;
    private PiDiagnosticsScanComplexType _piDiagnosticsScan;
    private TimeSeriesChecksComplexType _timeSeriesChecks;

    public DiagnosticDetailsComplexType() {
        super();
    }

    public ExecuteActivityComplexType getDiagnosticModule() {
        return this._diagnosticModule;
    }

    public int getInterval() {
        return this._interval;
    }

    public PiDiagnosticsScanComplexType getPiDiagnosticsScan() {
        return this._piDiagnosticsScan;
    }

    public TimeSeriesChecksComplexType getTimeSeriesChecks() {
        return this._timeSeriesChecks;
    }

    public boolean hasInterval() {
        return this._has_interval;
    }

    /**
     * Only ValidationException is turned into false; any other runtime exception from validation
     * still reaches the caller.
     */
    public boolean isValid() {
        try {
            this.validate();
        } catch (ValidationException ex) {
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

    public void setDiagnosticModule(ExecuteActivityComplexType diagnosticModule) {
        this._diagnosticModule = diagnosticModule;
    }

    public void setInterval(int interval) {
        this._interval = interval;
        this._has_interval = true;
    }

    public void setPiDiagnosticsScan(PiDiagnosticsScanComplexType piDiagnosticsScan) {
        this._piDiagnosticsScan = piDiagnosticsScan;
    }

    public void setTimeSeriesChecks(TimeSeriesChecksComplexType timeSeriesChecks) {
        this._timeSeriesChecks = timeSeriesChecks;
    }

    /**
     * Castor's Unmarshaller returns Object, so the result is cast; unreadable input surfaces as
     * MarshalException and broken field rules as ValidationException.
     */
    public static DiagnosticDetailsComplexType unmarshalDiagnosticDetailsComplexType(Reader r) throws MarshalException, ValidationException {
        return (DiagnosticDetailsComplexType) Unmarshaller.unmarshal(DiagnosticDetailsComplexType.class, r);
    }

    /**
     * A new Validator is built on each call and throws ValidationException when the object breaks
     * a field rule Castor knows for this class.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
