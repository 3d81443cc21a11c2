/*
 * Holds the settings for one JDBC-based import: a driver class, a connection string, an optional
 * connection timeout in milliseconds, and a nested sequence object. Castor maps these fields to
 * and from XML through the marshal and unmarshal methods. The validate method checks them through
 * Castor's Validator, and isValid wraps that check as a boolean.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

public class TimeSeriesImportGeneralComplexTypeChoice2Sequence2 implements Serializable {
    private String _jdbcDriverClass;
    private String _jdbcConnectionString;
    private int _jdbcConnectionTimeOutMillis;
    /**
     * An int cannot be null, so this flag records whether a timeout was actually set; without it,
     * an unset timeout and an explicit 0 would look the same.
     */
    private boolean _has_jdbcConnectionTimeOutMillis;
    private TimeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence _timeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence;

    public TimeSeriesImportGeneralComplexTypeChoice2Sequence2() {
        super();
    }
    /**
     * Only the flag is cleared; the stored millisecond value stays and is still returned by the
     * getter.
     */
    public void deleteJdbcConnectionTimeOutMillis() {
        this._has_jdbcConnectionTimeOutMillis= false;
    }
    public String getJdbcConnectionString() {
        return this._jdbcConnectionString;
    }
    /**
     * Returns 0 if no timeout was ever set, so callers should check hasJdbcConnectionTimeOutMillis
     * first.
     */
    public int getJdbcConnectionTimeOutMillis() {
        return this._jdbcConnectionTimeOutMillis;
    }
    public String getJdbcDriverClass() {
        return this._jdbcDriverClass;
    }
    public TimeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence getTimeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence() {
        return this._timeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence;
    }
    public boolean hasJdbcConnectionTimeOutMillis() {
        return this._has_jdbcConnectionTimeOutMillis;
    }
    /**
     * Only ValidationException becomes false; any other exception from validate still propagates.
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
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }
    public void setJdbcConnectionString(final String jdbcConnectionString) {
        this._jdbcConnectionString = jdbcConnectionString;
    }
    /**
     * Setting the value also raises the presence flag, so an explicit 0 counts as present.
     */
    public void setJdbcConnectionTimeOutMillis(final int jdbcConnectionTimeOutMillis) {
        this._jdbcConnectionTimeOutMillis = jdbcConnectionTimeOutMillis;
        this._has_jdbcConnectionTimeOutMillis = true;
    }
    public void setJdbcDriverClass(final String jdbcDriverClass) {
        this._jdbcDriverClass = jdbcDriverClass;
    }
    public void setTimeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence(final TimeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence timeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence) {
        this._timeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence = timeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence;
    }
    /**
     * The cast holds because Castor is asked to build an instance of exactly this class.
     */
    public static TimeSeriesImportGeneralComplexTypeChoice2Sequence2 unmarshalTimeSeriesImportGeneralComplexTypeChoice2Sequence2(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (TimeSeriesImportGeneralComplexTypeChoice2Sequence2) org.exolab.castor.xml.Unmarshaller.unmarshal(TimeSeriesImportGeneralComplexTypeChoice2Sequence2.class, reader);
    }
    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Failures arrive as ValidationException, which isValid catches and the marshal methods
        // may throw.
        validator.validate(this);
    }

}
