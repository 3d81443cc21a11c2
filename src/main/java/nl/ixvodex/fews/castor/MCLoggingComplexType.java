/*
 * Carries logging settings for Castor binding: two booleans and an int, plus three object fields
 * that stay null until set. Each primitive is paired with a has-flag recording whether it was set
 * explicitly. Primitive setters store the value and raise the flag, while delete methods lower
 * only the flag and keep the stored value. MCLoggingComplexTypeDescriptor passes the get, has, set
 * and delete methods to Castor, so marshalling and unmarshalling can tell a set value from a
 * default.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.types.SyslogFacilityEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class MCLoggingComplexType implements Serializable {

    /**
     * Defaults to false. Because _has_debugEnabled stays false until setDebugEnabled is called,
     * hasDebugEnabled separates an explicit false from this default.
     */
    private boolean _debugEnabled = false;
    private boolean _has_debugEnabled;
    /**
     * Starts at 10 without raising the flag. The descriptor requires at least 1, so
     * setRollingTotalSizeMB(0) makes isValid return false, while the default of 10 passes.
     */
    private int _rollingTotalSizeMB = 10;
    private boolean _has_rollingTotalSizeMB;
    private TimeSpanComplexType _queryMinimalExecutionTime;
    private TimeSpanComplexType _logEntryExpiryTime;
    private boolean _windowsEventLogEnabled = false;
    private boolean _has_windowsEventLogEnabled;
    private SyslogFacilityEnumStringType _linuxSyslogFacility;

    public MCLoggingComplexType() {
    }

    /**
     * Lowers only the flag. For example, after setDebugEnabled(true) then deleteDebugEnabled,
     * getDebugEnabled still returns true but hasDebugEnabled returns false.
     */
    public void deleteDebugEnabled() {
        _has_debugEnabled = false;
    }

    public void deleteRollingTotalSizeMB() {
        _has_rollingTotalSizeMB = false;
    }

    public void deleteWindowsEventLogEnabled() {
        _has_windowsEventLogEnabled = false;
    }

    /**
     * Returns the stored value whether or not it was set explicitly; check hasDebugEnabled to tell
     * the two apart.
     */
    public boolean getDebugEnabled() {
        return _debugEnabled;
    }

    public SyslogFacilityEnumStringType getLinuxSyslogFacility() {
        return _linuxSyslogFacility;
    }

    public TimeSpanComplexType getLogEntryExpiryTime() {
        return _logEntryExpiryTime;
    }

    public TimeSpanComplexType getQueryMinimalExecutionTime() {
        return _queryMinimalExecutionTime;
    }

    public int getRollingTotalSizeMB() {
        return _rollingTotalSizeMB;
    }

    public boolean getWindowsEventLogEnabled() {
        return _windowsEventLogEnabled;
    }

    public boolean hasDebugEnabled() {
        return _has_debugEnabled;
    }

    public boolean hasRollingTotalSizeMB() {
        return _has_rollingTotalSizeMB;
    }

    public boolean hasWindowsEventLogEnabled() {
        return _has_windowsEventLogEnabled;
    }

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

    /**
     * Stores the value and raises the flag together, so even setting false counts as set.
     */
    public void setDebugEnabled(boolean debugEnabled) {
        _debugEnabled = debugEnabled;
        _has_debugEnabled = true;
    }

    public void setLinuxSyslogFacility(SyslogFacilityEnumStringType linuxSyslogFacility) {
        _linuxSyslogFacility = linuxSyslogFacility;
    }

    public void setLogEntryExpiryTime(TimeSpanComplexType logEntryExpiryTime) {
        _logEntryExpiryTime = logEntryExpiryTime;
    }

    public void setQueryMinimalExecutionTime(TimeSpanComplexType queryMinimalExecutionTime) {
        _queryMinimalExecutionTime = queryMinimalExecutionTime;
    }

    /**
     * Any int is stored here. The lower bound of 1 is enforced only when validate runs.
     */
    public void setRollingTotalSizeMB(int rollingTotalSizeMB) {
        _rollingTotalSizeMB = rollingTotalSizeMB;
        _has_rollingTotalSizeMB = true;
    }

    public void setWindowsEventLogEnabled(boolean windowsEventLogEnabled) {
        _windowsEventLogEnabled = windowsEventLogEnabled;
        _has_windowsEventLogEnabled = true;
    }

    public static MCLoggingComplexType unmarshalMCLoggingComplexType(Reader reader) throws MarshalException, ValidationException {
        return (MCLoggingComplexType) Unmarshaller.unmarshal(MCLoggingComplexType.class, reader);
    }

    /**
     * Checks the fields against the descriptor's rules, such as the minimum of 1 for
     * rollingTotalSizeMB.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
