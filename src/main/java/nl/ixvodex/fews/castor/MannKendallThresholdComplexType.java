package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.FlagEnumStringType;
import nl.ixvodex.fews.castor.types.SecondaryValidationMannKendallTestTypeEnumStringType;
import nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * MannKendallThresholdComplexType contains a threshold setting for the
 * Mann Kendall Test.
 * 
 */
public class MannKendallThresholdComplexType extends
        SecondaryValidationBaseComplexType implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * Type of trend testing, defaults to two-tailed.
     */
    private SecondaryValidationMannKendallTestTypeEnumStringType _testTrend = SecondaryValidationMannKendallTestTypeEnumStringType
            .valueOf("two-tailed");

    /**
     * Field _mannKendallThresholdComplexTypeChoice
     */
    private nl.ixvodex.fews.castor.MannKendallThresholdComplexTypeChoice _mannKendallThresholdComplexTypeChoice;

    /**
     * Flag to set if the Mann Kendall Test exceeds the threshold.
     */
    private FlagEnumStringType _outputFlag = FlagEnumStringType
            .valueOf("unreliable");

    /**
     * Defines how the result is output, defaults to flags and logs.
     */
    private SecondaryValidationOutputModeEnumStringType _outputMode = SecondaryValidationOutputModeEnumStringType
            .valueOf("flags_and_logs");

    /**
     * Log event group.
     */
    private nl.ixvodex.fews.castor.LogEventGroup _logEventGroup;

    // ----------------/
    // - Constructors -/
    // ----------------/
    public MannKendallThresholdComplexType() {
        // Sets the same defaults as the field initializers: a two-tailed test, the unreliable
        // flag, and output as flags and logs. Change both places together when a default changes.
        super();
        setTestTrend(SecondaryValidationMannKendallTestTypeEnumStringType
                .valueOf("two-tailed"));
        setOutputFlag(FlagEnumStringType.valueOf("unreliable"));
        setOutputMode(SecondaryValidationOutputModeEnumStringType
                .valueOf("flags_and_logs"));
    }
    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Returns the value of field 'logEventGroup'. The field 'logEventGroup' has
     * the following description: Log event group.
     * 
     * @return the value of field 'logEventGroup'.
     */
    public nl.ixvodex.fews.castor.LogEventGroup getLogEventGroup() {
        return this._logEventGroup;
    } // -- nl.ixvodex.fews.castor.LogEventGroup getLogEventGroup()

    /**
     * Returns the value of field 'mannKendallThresholdComplexTypeChoice'.
     * 
     * @return the value of field 'mannKendallThresholdComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.MannKendallThresholdComplexTypeChoice getMannKendallThresholdComplexTypeChoice() {
        // Null until it is set. Neither the field nor the constructor gives it a default.
        return this._mannKendallThresholdComplexTypeChoice;
    } // -- nl.ixvodex.fews.castor.MannKendallThresholdComplexTypeChoice
      // getMannKendallThresholdComplexTypeChoice()

    /**
     * Returns the value of field 'outputFlag'. The field 'outputFlag' has the
     * following description: Flag to set if the Mann Kendall Test exceeds the
     * threshold.
     * 
     * @return the value of field 'outputFlag'.
     */
    public FlagEnumStringType getOutputFlag() {
        // Holds unreliable unless replaced. That value is set both by the initializer and by the
        // constructor.
        return this._outputFlag;
    } // -- FlagEnumStringType getOutputFlag()

    /**
     * Returns the value of field 'outputMode'. The field 'outputMode' has the
     * following description: Defines how the result is output.
     * 
     * @return the value of field 'outputMode'.
     */
    public SecondaryValidationOutputModeEnumStringType getOutputMode() {
        // Holds flags_and_logs unless replaced.
        return this._outputMode;
    } // -- SecondaryValidationOutputModeEnumStringType getOutputMode()

    /**
     * Returns the value of field 'testTrend'. The field 'testTrend' has the
     * following description: Type of trend testing.
     * 
     * @return the value of field 'testTrend'.
     */
    public SecondaryValidationMannKendallTestTypeEnumStringType getTestTrend() {
        // Holds two-tailed unless replaced.
        return this._testTrend;
    } // -- SecondaryValidationMannKendallTestTypeEnumStringType getTestTrend()

    /**
     * Method isValid
     * 
     * @return true if this object is valid according to the schema
     */
    @Override
    public boolean isValid() {
        // A failed validation becomes false and its message is dropped. Call validate() to see
        // which rule failed.
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } // -- boolean isValid()

    /**
     * Method marshal
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    @Override
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Castor takes the layout and the rules from this class's descriptor. An object that
        // breaks them raises ValidationException instead of being written.
        Marshaller.marshal(this, out);
    } // -- void marshal(java.io.Writer)

    /**
     * Method marshal
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.MarshalException when Castor has trouble
     *         marshaling to the passed handler for some reason
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     *         invalid instance according to the schema
     */
    @Override
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException,
            org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } // -- void marshal(org.xml.sax.ContentHandler)

    /**
     * Sets the value of field 'logEventGroup'. The field 'logEventGroup' has the
     * following description: Log event group.
     * 
     * @param logEventGroup the value of field 'logEventGroup'.
     */
    public void setLogEventGroup(
            final nl.ixvodex.fews.castor.LogEventGroup logEventGroup) {
        this._logEventGroup = logEventGroup;
    } // -- void
      // setLogEventGroup(nl.ixvodex.fews.castor.LogEventGroup)

    /**
     * Sets the value of field 'mannKendallThresholdComplexTypeChoice'.
     * 
     * @param mannKendallThresholdComplexTypeChoice the value of field
     *        'mannKendallThresholdComplexTypeChoice'.
     */
    public void setMannKendallThresholdComplexTypeChoice(
            final nl.ixvodex.fews.castor.MannKendallThresholdComplexTypeChoice mannKendallThresholdComplexTypeChoice) {
        // Stores the given object itself and replaces any earlier choice. Null is accepted.
        this._mannKendallThresholdComplexTypeChoice = mannKendallThresholdComplexTypeChoice;
    } // -- void
      // setMannKendallThresholdComplexTypeChoice(nl.ixvodex.fews.castor.MannKendallThresholdComplexTypeChoice)

    /**
     * Sets the value of field 'outputFlag'. The field 'outputFlag' has the
     * following description: Flag to set if the Mann Kendall Test exceeds the
     * threshold.
     * 
     * @param outputFlag the value of field 'outputFlag'.
     */
    public void setOutputFlag(final FlagEnumStringType outputFlag) {
        // Null is stored as given, replacing the default.
        this._outputFlag = outputFlag;
    } // -- void setOutputFlag(FlagEnumStringType)

    /**
     * Sets the value of field 'outputMode'. The field 'outputMode' has the
     * following description: Defines how the result is output.
     * 
     * @param outputMode the value of field 'outputMode'.
     */
    public void setOutputMode(
            final SecondaryValidationOutputModeEnumStringType outputMode) {
        this._outputMode = outputMode;
    } // -- void
      // setOutputMode(SecondaryValidationOutputModeEnumStringType)

    /**
     * Sets the value of field 'testTrend'. The field 'testTrend' has the
     * following description: Type of trend testing.
     * 
     * @param testTrend the value of field 'testTrend'.
     */
    public void setTestTrend(
            final SecondaryValidationMannKendallTestTypeEnumStringType testTrend) {
        this._testTrend = testTrend;
    } // -- void
      // setTestTrend(SecondaryValidationMannKendallTestTypeEnumStringType)

    /**
     * Method unmarshalMannKendallThresholdComplexType
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is null or if
     *         any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     *         invalid instance according to the schema
     * @return the unmarshaled
     *         nl.ixvodex.fews.castor.MannKendallThresholdComplexType
     */
    public static nl.ixvodex.fews.castor.MannKendallThresholdComplexType unmarshalMannKendallThresholdComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // The cast holds because Castor is asked for exactly this class.
        return (nl.ixvodex.fews.castor.MannKendallThresholdComplexType) Unmarshaller
                .unmarshal(
                        nl.ixvodex.fews.castor.MannKendallThresholdComplexType.class,
                        reader);
    } // -- nl.ixvodex.fews.castor.MannKendallThresholdComplexType
      // unmarshalMannKendallThresholdComplexType(java.io.Reader)

    /**
     * Method validate
     * 
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     *         invalid instance according to the schema
     */
    @Override
    public void validate() throws org.exolab.castor.xml.ValidationException {
        final Validator validator = new Validator();
        // A new Validator is made on each call and checks the rules held in this class's
        // descriptor.
        validator.validate(this);
    } // -- void validate()

}
