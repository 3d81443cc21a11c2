/*
 * Groups the settings for ten notes-table columns, from log level to task run id. Each one is an
 * optional NotesTableColumnComplexType reference that is null when absent. The getters and setters
 * just read and write those references. Marshalling, unmarshalling and validation are handed to
 * Castor, which walks each non-null column object as a child.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class NotesTableColumnsComplexType.
 * 
 */
@SuppressWarnings("all")
public class NotesTableColumnsComplexType implements java.io.Serializable {

    /**
     * Each column field is null until its setter is called. Passing null to a setter removes that
     * column again.
     */
    private NotesTableColumnComplexType _logLevel;

    private NotesTableColumnComplexType _logCreationTime;

    private NotesTableColumnComplexType _expiryTime;

    private NotesTableColumnComplexType _eventCode;

    private NotesTableColumnComplexType _eventTime;

    private NotesTableColumnComplexType _userId;

    private NotesTableColumnComplexType _template;

    private NotesTableColumnComplexType _segment;

    private NotesTableColumnComplexType _logMessage;

    private NotesTableColumnComplexType _taskRunId;

    public NotesTableColumnsComplexType() {
    }

    public NotesTableColumnComplexType getEventCode() {
        return this._eventCode;
    }

    public NotesTableColumnComplexType getEventTime() {
        return this._eventTime;
    }

    public NotesTableColumnComplexType getExpiryTime() {
        return this._expiryTime;
    }

    public NotesTableColumnComplexType getLogCreationTime() {
        return this._logCreationTime;
    }

    public NotesTableColumnComplexType getLogLevel() {
        return this._logLevel;
    }

    public NotesTableColumnComplexType getLogMessage() {
        return this._logMessage;
    }

    public NotesTableColumnComplexType getSegment() {
        return this._segment;
    }

    public NotesTableColumnComplexType getTaskRunId() {
        return this._taskRunId;
    }

    public NotesTableColumnComplexType getTemplate() {
        return this._template;
    }

    public NotesTableColumnComplexType getUserId() {
        return this._userId;
    }

    /**
     * Wraps validate: a ValidationException gives false. Any other exception still reaches the
     * caller.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Writes this object as XML to the writer through Castor. The columns that are still null
        // are not written out.
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
            org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same as the Writer overload, but emits SAX events to the handler instead of text.
        Marshaller.marshal(this, handler);
    }

    /**
     * The reference is stored as is, not copied. If one column object is assigned to two columns,
     * toggling visibility on it changes both.
     */
    public void setEventCode(NotesTableColumnComplexType eventCode) {
        this._eventCode = eventCode;
    }

    public void setEventTime(NotesTableColumnComplexType eventTime) {
        this._eventTime = eventTime;
    }

    public void setExpiryTime(NotesTableColumnComplexType expiryTime) {
        this._expiryTime = expiryTime;
    }

    public void setLogCreationTime(NotesTableColumnComplexType logCreationTime) {
        this._logCreationTime = logCreationTime;
    }

    public void setLogLevel(NotesTableColumnComplexType logLevel) {
        this._logLevel = logLevel;
    }

    public void setLogMessage(NotesTableColumnComplexType logMessage) {
        this._logMessage = logMessage;
    }

    public void setSegment(NotesTableColumnComplexType segment) {
        this._segment = segment;
    }

    public void setTaskRunId(NotesTableColumnComplexType taskRunId) {
        this._taskRunId = taskRunId;
    }

    public void setTemplate(NotesTableColumnComplexType template) {
        this._template = template;
    }

    public void setUserId(NotesTableColumnComplexType userId) {
        this._userId = userId;
    }

    /**
     * Parses a whole document from the reader. The cast holds because the target class is passed
     * to Castor.
     */
    public static nl.ixvodex.fews.castor.NotesTableColumnsComplexType unmarshalNotesTableColumnsComplexType(
            java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.NotesTableColumnsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.NotesTableColumnsComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on every call, so no validation state carries over between
        // calls.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
