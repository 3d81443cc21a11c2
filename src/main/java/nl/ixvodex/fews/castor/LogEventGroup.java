package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.LogLevelEnumStringType;

import org.exolab.castor.xml.Validator;

/**
 * A class for log event group.
 */
public class LogEventGroup implements java.io.Serializable
{
    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/

    private LogLevelEnumStringType _logLevel;

    private String _logEventCode;

    private String _logMessage;

    /**
     * Defaults to false. Use _has_onErrorResumeNext to tell an explicit false apart from an absent
     * value.
     */
    private boolean _onErrorResumeNext = false;

    /**
     * keeps track of state for field: _onErrorResumeNext
     */
    private boolean _has_onErrorResumeNext;

    // ----------------/
    // - Constructors -
    // ----------------/

    public LogEventGroup()
    {
    } // -- nl.ixvodex.fews.castor.LogEventGroup()

    // -----------/
    // - Methods -
    // -----------/

    /**
     * Method deleteOnErrorResumeNext.
     */
    public void deleteOnErrorResumeNext()
    {
        // Only the presence flag is cleared. getOnErrorResumeNext() still returns the last value
        // set.
        this._has_onErrorResumeNext = false;
    } // -- void deleteOnErrorResumeNext()

    /**
     * Returns the value of field 'logEventCode'.
     * 
     * @return the value of field 'logEventCode'.
     */
    public String getLogEventCode()
    {
        return this._logEventCode;
    } // -- java.lang.String getLogEventCode()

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
     * Returns the value of field 'logMessage'.
     * 
     * @return the value of field 'logMessage'.
     */
    public String getLogMessage()
    {
        return this._logMessage;
    } // -- java.lang.String getLogMessage()

    /**
     * Returns the value of field 'onErrorResumeNext'.
     * 
     * @return the value of field 'onErrorResumeNext'.
     */
    public boolean getOnErrorResumeNext()
    {
        // Returns false when the value was never set, so check hasOnErrorResumeNext() if absence
        // matters.
        return this._onErrorResumeNext;
    } // -- boolean getOnErrorResumeNext()

    /**
     * Method hasOnErrorResumeNext.
     * 
     * @return true if the field 'onErrorResumeNext' has been set
     */
    public boolean hasOnErrorResumeNext()
    {
        return this._has_onErrorResumeNext;
    } // -- boolean hasOnErrorResumeNext()

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // Any ValidationException becomes false, and its message is discarded.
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
     * Sets the value of field 'logEventCode'.
     * 
     * @param logEventCode
     *            the value of field 'logEventCode'.
     */
    public void setLogEventCode(final java.lang.String logEventCode)
    {
        this._logEventCode = logEventCode;
    } // -- void setLogEventCode(java.lang.String)

    /**
     * Sets the value of field 'logLevel'.
     * 
     * @param logLevel
     *            the value of field 'logLevel'.
     */
    public void setLogLevel(final LogLevelEnumStringType logLevel)
    {
        this._logLevel = logLevel;
    } // -- void setLogLevel(nl.ixvodex.fews.castor.types.LogLevelEnumStringType)

    /**
     * Sets the value of field 'logMessage'.
     * 
     * @param logMessage
     *            the value of field 'logMessage'.
     */
    public void setLogMessage(final java.lang.String logMessage)
    {
        this._logMessage = logMessage;
    } // -- void setLogMessage(java.lang.String)

    /**
     * Sets the value of field 'onErrorResumeNext'.
     * 
     * @param onErrorResumeNext
     *            the value of field 'onErrorResumeNext'.
     */
    public void setOnErrorResumeNext(final boolean onErrorResumeNext)
    {
        this._onErrorResumeNext = onErrorResumeNext;
        // Setting even false marks the field as present.
        this._has_onErrorResumeNext = true;
    } // -- void setOnErrorResumeNext(boolean)

    /**
     * Method unmarshalLogEventGroup.
     * 
     * @param reader
     * @return the unmarshaled
     *         nl.ixvodex.fews.castor.LogEventGroup
     */
    public static nl.ixvodex.fews.castor.LogEventGroup unmarshalLogEventGroup(final java.io.Reader reader)
                    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because LogEventGroup.class is given as the target type.
        return (nl.ixvodex.fews.castor.LogEventGroup) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LogEventGroup.class,
                        reader);
    } // -- nl.ixvodex.fews.castor.LogEventGroup
      // unmarshalLogEventGroup(java.io.Reader)

    /**
     * Method validate.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException
    {
        new Validator().validate(this);
    } // -- void validate()

}
