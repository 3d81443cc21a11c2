/*
 * Carries an event code string and a log level enumeration value, and exchanges them with XML
 * through Castor. The setters store values without any checks. The rules from its descriptor, such
 * as the dotted event code pattern, are applied only when validate or isValid runs Castor's
 * Validator.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.LogLevelEnumStringType;

import org.xml.sax.ContentHandler;

public class TimeThresholdComplexTypeSequence implements java.io.Serializable {

    /**
     * Stored exactly as given. setEventCode does not check the dotted format that validation
     * requires.
     */
    private String _eventCode;

    private LogLevelEnumStringType _logLevel;


    public TimeThresholdComplexTypeSequence() {
        super();
    }

    public String getEventCode() {
        return _eventCode;
    }

    public LogLevelEnumStringType getLogLevel() {
        return _logLevel;
    }

    /**
     * Returns false instead of throwing when validate reports a problem. For example, an eventCode
     * with no dot makes this return false.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }

        return true;
    }

    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(final ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void setEventCode(final String eventCode) {
        _eventCode = eventCode;
    }

    public void setLogLevel(final LogLevelEnumStringType logLevel) {
        _logLevel = logLevel;
    }

    /**
     * Builds a fresh instance from the XML read from reader.
     */
    public static TimeThresholdComplexTypeSequence unmarshalTimeThresholdComplexTypeSequence(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (TimeThresholdComplexTypeSequence) org.exolab.castor.xml.Unmarshaller.unmarshal(TimeThresholdComplexTypeSequence.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
