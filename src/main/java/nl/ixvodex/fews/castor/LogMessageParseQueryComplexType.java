package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Validator;

/**
 * Class LogMessageParseQueryComplexType.
 */
public class LogMessageParseQueryComplexType implements Serializable {
    private String _itemText;

    private String _benchmarkText;

    private String _logEntryEventCode;

    private String _keyWord;

    /**
     * An int cannot be null, so 0 is both the default and a valid value. _has_displayWord records
     * whether it was actually set.
     */
    private int _displayWord;

    /** keeps track of state for field: _displayWord */
    private boolean _has_displayWord;

    /**
     * Returns the value of field 'benchmarkText'.
     *
     * @return the value of field 'benchmarkText'.
     */
    public String getBenchmarkText() {
        return this._benchmarkText;
    }

    /**
     * Returns the value of field 'displayWord'.
     *
     * @return the value of field 'displayWord'.
     */
    public int getDisplayWord() {
        // Returns 0 when never set. Check hasDisplayWord() to tell that apart from an explicit 0.
        return this._displayWord;
    }

    /**
     * Returns the value of field 'itemText'.
     *
     * @return the value of field 'itemText'.
     */
    public String getItemText() {
        return this._itemText;
    }

    /**
     * Returns the value of field 'keyWord'.
     *
     * @return the value of field 'keyWord'.
     */
    public String getKeyWord() {
        return this._keyWord;
    }

    /**
     * Returns the value of field 'logEntryEventCode'.
     *
     * @return the value of field 'logEntryEventCode'.
     */
    public String getLogEntryEventCode() {
        return this._logEntryEventCode;
    }

    /**
     * Method hasDisplayWord.
     *
     * @return true if the field 'displayWord' has been set
     */
    public boolean hasDisplayWord() {
        // No method here resets the flag, so once setDisplayWord is called it stays true.
        return this._has_displayWord;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Reduces any ValidationException to false and discards its message.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // ValidationException is declared, so an invalid object can fail here instead of producing
        // XML.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'benchmarkText'.
     *
     * @param benchmarkText the value of field 'benchmarkText'.
     */
    public void setBenchmarkText(final java.lang.String benchmarkText) {
        this._benchmarkText = benchmarkText;
    }

    /**
     * Sets the value of field 'displayWord'.
     *
     * @param displayWord the value of field 'displayWord'.
     */
    public void setDisplayWord(final int displayWord) {
        this._displayWord = displayWord;
        // Setting 0 still marks displayWord as present.
        this._has_displayWord = true;
    }

    /**
     * Sets the value of field 'itemText'.
     *
     * @param itemText the value of field 'itemText'.
     */
    public void setItemText(final java.lang.String itemText) {
        this._itemText = itemText;
    }

    /**
     * Sets the value of field 'keyWord'.
     *
     * @param keyWord the value of field 'keyWord'.
     */
    public void setKeyWord(final java.lang.String keyWord) {
        this._keyWord = keyWord;
    }

    /**
     * Sets the value of field 'logEntryEventCode'.
     *
     * @param logEntryEventCode the value of field 'logEntryEventCode'.
     */
    public void setLogEntryEventCode(final java.lang.String logEntryEventCode) {
        this._logEntryEventCode = logEntryEventCode;
    }

    /**
     * Method unmarshalLogMessageParseQueryComplexType.
     *
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.LogMessageParseQueryComplexType
     */
    public static nl.ixvodex.fews.castor.LogMessageParseQueryComplexType unmarshalLogMessageParseQueryComplexType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because this class is passed to the Unmarshaller as the target type.
        return (nl.ixvodex.fews.castor.LogMessageParseQueryComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LogMessageParseQueryComplexType.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        new Validator().validate(this);
    }

}
