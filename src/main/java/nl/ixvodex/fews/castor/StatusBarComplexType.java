/*
 * Holds status-bar settings that Castor reads from or writes to XML: a description, a date-time
 * format, seven on/off switches and three nested settings objects. Each switch is a primitive
 * boolean with a companion presence flag. Its setter stores the value and raises the flag, its
 * delete method lowers only the flag, and its has method reports the flag. The strings and nested
 * objects use null for absent. Marshalling, unmarshalling and validation go through Castor, using
 * the descriptor it resolves for this class.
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

public class StatusBarComplexType implements Serializable {
    private String _description;
    private String _dateTimeFormat;
    /**
     * Every switch pair works the same way: the value defaults to false, and its _has_ flag tells
     * a given false from a switch that was never set.
     */
    private boolean _timeGMT;
    private boolean _has_timeGMT;
    private boolean _timeCurrent;
    private boolean _has_timeCurrent;
    private boolean _timeLastRefresh;
    private boolean _has_timeLastRefresh;
    private boolean _statusOfSystem;
    private boolean _has_statusOfSystem;
    private boolean _mouseCoordinates;
    private boolean _has_mouseCoordinates;
    private boolean _userName;
    private boolean _has_userName;
    private boolean _userGroup;
    private boolean _has_userGroup;
    /**
     * The nested settings are held by reference and are null until set.
     */
    private TimeSpanComplexType _logMessageSearchPeriod;
    private SystemTimePauseButtonComplexType _systemTimePauseButton;
    private ScheduledTaskEndWarningComplexType _scheduledTaskEndWarning;

    /**
     * Everything starts at Java defaults: all switches false and none marked present, and all
     * references null.
     */
    public StatusBarComplexType() {
    }

    public void deleteMouseCoordinates() {
        // Clears only the presence flag, so after setMouseCoordinates(true) and then this call,
        // getMouseCoordinates still returns true while hasMouseCoordinates returns false.
        this._has_mouseCoordinates = false;
    }

    public void deleteStatusOfSystem() {
        this._has_statusOfSystem = false;
    }

    public void deleteTimeCurrent() {
        this._has_timeCurrent = false;
    }

    public void deleteTimeGMT() {
        this._has_timeGMT = false;
    }

    public void deleteTimeLastRefresh() {
        this._has_timeLastRefresh = false;
    }

    public void deleteUserGroup() {
        this._has_userGroup = false;
    }

    public void deleteUserName() {
        this._has_userName = false;
    }

    public String getDateTimeFormat() {
        return this._dateTimeFormat;
    }

    public String getDescription() {
        return this._description;
    }

    public TimeSpanComplexType getLogMessageSearchPeriod() {
        return this._logMessageSearchPeriod;
    }

    public boolean getMouseCoordinates() {
        // Returns the stored value whether or not it is marked present; hasMouseCoordinates tells
        // whether it was given.
        return this._mouseCoordinates;
    }

    public ScheduledTaskEndWarningComplexType getScheduledTaskEndWarning() {
        return this._scheduledTaskEndWarning;
    }

    public boolean getStatusOfSystem() {
        return this._statusOfSystem;
    }

    public SystemTimePauseButtonComplexType getSystemTimePauseButton() {
        return this._systemTimePauseButton;
    }

    public boolean getTimeCurrent() {
        return this._timeCurrent;
    }

    public boolean getTimeGMT() {
        return this._timeGMT;
    }

    public boolean getTimeLastRefresh() {
        return this._timeLastRefresh;
    }

    public boolean getUserGroup() {
        return this._userGroup;
    }

    public boolean getUserName() {
        return this._userName;
    }

    public boolean hasMouseCoordinates() {
        // True only after setMouseCoordinates and before any later deleteMouseCoordinates.
        return this._has_mouseCoordinates;
    }

    public boolean hasStatusOfSystem() {
        return this._has_statusOfSystem;
    }

    public boolean hasTimeCurrent() {
        return this._has_timeCurrent;
    }

    public boolean hasTimeGMT() {
        return this._has_timeGMT;
    }

    public boolean hasTimeLastRefresh() {
        return this._has_timeLastRefresh;
    }

    public boolean hasUserGroup() {
        return this._has_userGroup;
    }

    public boolean hasUserName() {
        return this._has_userName;
    }

    public boolean isValid() {
        // Turns a ValidationException into false; other exceptions pass through.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        // Writes this object as XML text and may throw ValidationException when it breaks the
        // descriptor's rules.
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler)
            throws IOException, MarshalException, ValidationException {
        // Sends the same content to the handler as SAX events instead of text.
        Marshaller.marshal(this, handler);
    }

    public void setDateTimeFormat(String dateTimeFormat) {
        // The format is stored as given; nothing here checks the pattern.
        this._dateTimeFormat = dateTimeFormat;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public void setLogMessageSearchPeriod(TimeSpanComplexType logMessageSearchPeriod) {
        this._logMessageSearchPeriod = logMessageSearchPeriod;
    }

    public void setMouseCoordinates(boolean mouseCoordinates) {
        this._mouseCoordinates = mouseCoordinates;
        // Raising the flag here is what makes a false value count as given, and the same holds for
        // every switch setter below.
        this._has_mouseCoordinates = true;
    }

    public void setScheduledTaskEndWarning(ScheduledTaskEndWarningComplexType scheduledTaskEndWarning) {
        this._scheduledTaskEndWarning = scheduledTaskEndWarning;
    }

    public void setStatusOfSystem(boolean statusOfSystem) {
        this._statusOfSystem = statusOfSystem;
        this._has_statusOfSystem = true;
    }

    public void setSystemTimePauseButton(SystemTimePauseButtonComplexType systemTimePauseButton) {
        this._systemTimePauseButton = systemTimePauseButton;
    }

    public void setTimeCurrent(boolean timeCurrent) {
        this._timeCurrent = timeCurrent;
        this._has_timeCurrent = true;
    }

    public void setTimeGMT(boolean timeGMT) {
        this._timeGMT = timeGMT;
        this._has_timeGMT = true;
    }

    public void setTimeLastRefresh(boolean timeLastRefresh) {
        this._timeLastRefresh = timeLastRefresh;
        this._has_timeLastRefresh = true;
    }

    public void setUserGroup(boolean userGroup) {
        this._userGroup = userGroup;
        this._has_userGroup = true;
    }

    public void setUserName(boolean userName) {
        this._userName = userName;
        this._has_userName = true;
    }

    public static StatusBarComplexType unmarshalStatusBarComplexType(Reader reader) throws MarshalException, ValidationException {
        // Parses the whole reader into a new instance; MarshalException covers unreadable XML, and
        // ValidationException covers content that breaks the descriptor's rules.
        return (StatusBarComplexType) Unmarshaller.unmarshal(StatusBarComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // Uses a new Validator on each call, so validations share no state.
        Validator validator = new Validator();
        validator.validate(this);
    }
}
