package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.LogLevelEnumStringType;

import org.exolab.castor.xml.Validator;

/**
 * A class for log entry metric complex type.
 * 
 * 
 */
public class LogEntryMetricComplexType implements java.io.Serializable
{
    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/

    private String _rowCountParameterId;

    /**
     * Optional in the schema: the descriptor never marks this field required, so null is accepted
     * by validate().
     */
    private LogLevelEnumStringType _logLevel;

    /**
     * validate() requires text, a dot, then more text (pattern ".+\..+"): "a.b" passes, while
     * "ab", ".b" and "a." fail. The setter itself accepts any string.
     */
    private String _eventCode;

    /**
     * The three TimeSpanComplexType fields are not required by the descriptor, and each may stay
     * null.
     */
    private TimeSpanComplexType _maximalAge;

    private TimeSpanComplexType _minimalAge;

    private TimeSpanComplexType _lifeSpan;

    // ----------------/
    // - Constructors -
    // ----------------/

    public LogEntryMetricComplexType()
    {
    } // -- nl.ixvodex.fews.castor.LogEntryMetricComplexType()

    // -----------/
    // - Methods -
    // -----------/

    /**
     * Returns the value of field 'eventCode'.
     * 
     * @return the value of field 'eventCode'.
     */
    public String getEventCode()
    {
        return this._eventCode;
    } // -- java.lang.String getEventCode()

    /**
     * Returns the value of field 'lifeSpan'.
     * 
     * @return the value of field 'lifeSpan'.
     */
    public TimeSpanComplexType getLifeSpan()
    {
        return this._lifeSpan;
    } // -- nl.ixvodex.fews.castor.TimeSpanComplexType getLifeSpan()

    /**
     * Returns the value of field 'logLevel'.
     * 
     * @return the value of field 'logLevel'.
     */
    public LogLevelEnumStringType getLogLevel()
    {
        return this._logLevel;
    } // -- nl.ixvodex.fews.castor.types.LogLevelEnumStringType
      // getLogLevel()

    /**
     * Returns the value of field 'maximalAge'.
     * 
     * @return the value of field 'maximalAge'.
     */
    public TimeSpanComplexType getMaximalAge()
    {
        return this._maximalAge;
    } // -- nl.ixvodex.fews.castor.TimeSpanComplexType getMaximalAge()

    /**
     * Returns the value of field 'minimalAge'.
     * 
     * @return the value of field 'minimalAge'.
     */
    public TimeSpanComplexType getMinimalAge()
    {
        return this._minimalAge;
    } // -- nl.ixvodex.fews.castor.TimeSpanComplexType getMinimalAge()

    /**
     * Returns the value of field 'rowCountParameterId'.
     * 
     * @return the value of field 'rowCountParameterId'.
     */
    public String getRowCountParameterId()
    {
        // validate() rejects null here: the descriptor requires this element and limits it to 1 to
        // 64 characters.
        return this._rowCountParameterId;
    } // -- java.lang.String getRowCountParameterId()

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // The ValidationException is swallowed, so the reason is lost. Call validate() directly to
        // see which rule failed.
        try
        {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex)
        {
            return false;
        }
        return true;
    } // -- boolean isValid()

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
                    org.exolab.castor.xml.ValidationException
    {
        // ValidationException is declared here, so an object that breaks the descriptor rules can
        // fail at this point instead of producing XML.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } // -- void marshal(java.io.Writer)

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
                    org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } // -- void marshal(org.xml.sax.ContentHandler)

    /**
     * Sets the value of field 'eventCode'.
     * 
     * @param eventCode
     *            the value of field 'eventCode'.
     */
    public void setEventCode(final java.lang.String eventCode)
    {
        this._eventCode = eventCode;
    } // -- void setEventCode(java.lang.String)

    /**
     * Sets the value of field 'lifeSpan'.
     * 
     * @param lifeSpan
     *            the value of field 'lifeSpan'.
     */
    public void setLifeSpan(final nl.ixvodex.fews.castor.TimeSpanComplexType lifeSpan)
    {
        this._lifeSpan = lifeSpan;
    } // -- void setLifeSpan(nl.ixvodex.fews.castor.TimeSpanComplexType)

    /**
     * Sets the value of field 'logLevel'.
     * 
     * @param logLevel
     *            the value of field 'logLevel'.
     */
    public void setLogLevel(final nl.ixvodex.fews.castor.types.LogLevelEnumStringType logLevel)
    {
        this._logLevel = logLevel;
    } // -- void
      // setLogLevel(nl.ixvodex.fews.castor.types.LogLevelEnumStringType)

    /**
     * Sets the value of field 'maximalAge'.
     * 
     * @param maximalAge
     *            the value of field 'maximalAge'.
     */
    public void setMaximalAge(final nl.ixvodex.fews.castor.TimeSpanComplexType maximalAge)
    {
        this._maximalAge = maximalAge;
    } // -- void setMaximalAge(nl.ixvodex.fews.castor.TimeSpanComplexType)

    /**
     * Sets the value of field 'minimalAge'.
     * 
     * @param minimalAge
     *            the value of field 'minimalAge'.
     */
    public void setMinimalAge(final nl.ixvodex.fews.castor.TimeSpanComplexType minimalAge)
    {
        this._minimalAge = minimalAge;
    } // -- void setMinimalAge(nl.ixvodex.fews.castor.TimeSpanComplexType)

    /**
     * Sets the value of field 'rowCountParameterId'.
     * 
     * @param rowCountParameterId
     *            the value of field 'rowCountParameterId'.
     */
    public void setRowCountParameterId(final java.lang.String rowCountParameterId)
    {
        this._rowCountParameterId = rowCountParameterId;
    } // -- void setRowCountParameterId(java.lang.String)

    /**
     * Method unmarshalLogEntryMetricComplexType.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.LogEntryMetricComplexType
     */
    public static nl.ixvodex.fews.castor.LogEntryMetricComplexType unmarshalLogEntryMetricComplexType(
                    final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
                    org.exolab.castor.xml.ValidationException
    {
        // The cast holds because this class is passed to the Unmarshaller as the target type.
        return (nl.ixvodex.fews.castor.LogEntryMetricComplexType) org.exolab.castor.xml.Unmarshaller
                        .unmarshal(nl.ixvodex.fews.castor.LogEntryMetricComplexType.class, reader);
    } // -- nl.ixvodex.fews.castor.LogEntryMetricComplexType
      // unmarshalLogEntryMetricComplexType(java.io.Reader)

    /**
     * Method validate.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException
    {
        // Applies the rules in LogEntryMetricComplexTypeDescriptor: field presence, string lengths
        // and the eventCode pattern.
        new Validator().validate(this);
    } // -- void validate()

}
