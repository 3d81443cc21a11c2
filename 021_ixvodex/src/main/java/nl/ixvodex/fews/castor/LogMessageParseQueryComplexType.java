package nl.ixvodex.fews.castor;

/**
 * 
 *     Log message parse query definition
 *   
 */
public class LogMessageParseQueryComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * 
     *             The Benchmark description in the log message should 
     *     start with this word.
     *   
     */
    private java.lang.String _benchmarkText;

    /**
     * A primitive int cannot be null, so 0 here is ambiguous; _has_displayWord records whether a
     * value was actually given.
     */
    private int _displayWord;

    /**
     * keeps track of state for field: _displayWord
     */
    private boolean _has_displayWord;

    /**
     * 
     *             The Item description in the log 
     *     message should start with this word.
     *   
     */
    private java.lang.String _itemText;

    /**
     * 
     *         The search code used to retrieve the log part
     *   
     */
    private java.lang.String _keyWord;

    /**
     * 
     *         The fixed log entry event code allocated to the group of 
     * messages
     *   
     */
    private java.lang.String _logEntryEventCode;


      //----------------/
     //- Constructors -/
    //----------------/

    public LogMessageParseQueryComplexType() {
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * @return the value of field 'BenchmarkText'.
     */
    public java.lang.String getBenchmarkText(
    ) {
        return this._benchmarkText;
    }

    /**
     * 
     * @return the value of field 'DisplayWord'.
     */
    public int getDisplayWord(
    ) {
        // Returns 0 when never set; check hasDisplayWord to tell that apart from an explicit 0.
        return this._displayWord;
    }

    /**
     * 
     * @return the value of field 'ItemText'.
     */
    public java.lang.String getItemText(
    ) {
        return this._itemText;
    }

    /**
     * 
     * @return the value of field 'KeyWord'.
     */
    public java.lang.String getKeyWord(
    ) {
        return this._keyWord;
    }

    /**
     * 
     * @return the value of field 'LogEntryEventCode'.
     */
    public java.lang.String getLogEntryEventCode(
    ) {
        return this._logEntryEventCode;
    }

    /**
     * 
     * @return true if field 'DisplayWord' has been set.
     */
    public boolean hasDisplayWord(
    ) {
        // There is no method to clear this flag, so once setDisplayWord is called it stays true
        // for the object's life.
        return this._has_displayWord;
    }

    /**
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Only ValidationException becomes false; other exceptions still propagate.
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'BenchmarkText'.
     * 
     * @param benchmarkText the value of field 'benchmarkText'.
     */
    public void setBenchmarkText(
            final java.lang.String benchmarkText) {
        this._benchmarkText = benchmarkText;
    }

    /**
     * Sets the value of field 'DisplayWord'.
     * 
     * @param displayWord the value of field 'displayWord'.
     */
    public void setDisplayWord(
            final int displayWord) {
        // The value and its flag are set together; setting only the value would leave
        // hasDisplayWord false.
        this._displayWord = displayWord;
        // Marks the field as present, even when the value set is 0.
        this._has_displayWord = true;
    }

    /**
     * Sets the value of field 'ItemText'.
     * 
     * @param itemText the value of field 'itemText'.
     */
    public void setItemText(
            final java.lang.String itemText) {
        this._itemText = itemText;
    }

    /**
     * Sets the value of field 'KeyWord'.
     * 
     * @param keyWord the value of field 'keyWord'.
     */
    public void setKeyWord(
            final java.lang.String keyWord) {
        this._keyWord = keyWord;
    }

    /**
     * Sets the value of field 'LogEntryEventCode'.
     * 
     * @param logEntryEventCode the value of field
     * 'logEntryEventCode'.
     */
    public void setLogEntryEventCode(
            final java.lang.String logEntryEventCode) {
        this._logEntryEventCode = logEntryEventCode;
    }

    /**
     * 
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled LogMessageParseQueryComplexType
     */
    public static LogMessageParseQueryComplexType unmarshalLogMessageParseQueryComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor creates the object from the reader; displayWord's flag is true only if the XML
        // supplied a value through the setter.
        return (LogMessageParseQueryComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LogMessageParseQueryComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Validation runs on a fresh Validator; failures surface as ValidationException.
        validator.validate(this);
    }

}
