package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Castor-bound sequence of parameter properties. Every property except attributesSequence is kept
 * as raw text and never parsed or converted in this class.
 */
@SuppressWarnings({ "serial", "unchecked" })
public class ParametersResourceSequence implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _name;

    private java.lang.String _shortName;

    private java.lang.String _description;

    private java.lang.String _simulatedHistoricalParameterId;

    private java.lang.String _group;

    private java.lang.String _groupName;

    private java.lang.String _enumerationId;

    private java.lang.String _allowedValuesAttributeId;

    private java.lang.String _parameterType;

    private java.lang.String _unit;

    private java.lang.String _displayUnit;

    private java.lang.String _valueResolution;

    private java.lang.String _valueResolutionUnit;

    private java.lang.String _usesDatum;

    // Held as a String rather than a boolean, so values such as "true" are only interpreted by
    // code that reads them.
    private java.lang.String _allowMissing;

    private java.lang.String _standardName;

    private java.lang.String _standardNameModifier;

    private java.lang.String _cellMethod;

    private java.lang.String _verticalPositiveDirection;

    // The offset is stored as text. No time-zone parsing or range check happens here.
    private java.lang.String _timeZoneOffset;

    // Kept as an uninterpreted pattern string. An invalid pattern is not detected when it is set.
    private java.lang.String _dateTimePattern;

    // The only non-string property. It holds a nested object that is marshalled as its own element
    // content.
    private AttributesSequence _attributesSequence;

    //----------------/
    //- Constructors -/
    //----------------/

    public ParametersResourceSequence() {
        // No defaults are set, so every property starts as null and is left out when marshalling.
        super();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'allowMissing'.
     * 
     * @return the value of field 'AllowMissing'.
     */
    public java.lang.String getAllowMissing() {
        // Returns the text exactly as read or set, possibly null. Callers must do any boolean
        // conversion themselves.
        return _allowMissing;
    }

    /**
     * Returns the value of field 'allowedValuesAttributeId'.
     * 
     * @return the value of field 'AllowedValuesAttributeId'.
     */
    public java.lang.String getAllowedValuesAttributeId() {
        return _allowedValuesAttributeId;
    }

    /**
     * Returns the value of field 'attributesSequence'.
     * 
     * @return the value of field 'AttributesSequence'.
     */
    public AttributesSequence getAttributesSequence() {
        return _attributesSequence;
    }

    /**
     * Returns the value of field 'cellMethod'.
     * 
     * @return the value of field 'CellMethod'.
     */
    public java.lang.String getCellMethod() {
        return _cellMethod;
    }

    /**
     * Returns the value of field 'dateTimePattern'.
     * 
     * @return the value of field 'DateTimePattern'.
     */
    public java.lang.String getDateTimePattern() {
        return _dateTimePattern;
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription() {
        return _description;
    }

    /**
     * Returns the value of field 'displayUnit'.
     * 
     * @return the value of field 'DisplayUnit'.
     */
    public java.lang.String getDisplayUnit() {
        return _displayUnit;
    }

    /**
     * Returns the value of field 'enumerationId'.
     * 
     * @return the value of field 'EnumerationId'.
     */
    public java.lang.String getEnumerationId() {
        return _enumerationId;
    }

    /**
     * Returns the value of field 'group'.
     * 
     * @return the value of field 'Group'.
     */
    public java.lang.String getGroup() {
        // group and groupName are independent fields. Setting one does not update the other.
        return _group;
    }

    /**
     * Returns the value of field 'groupName'.
     * 
     * @return the value of field 'GroupName'.
     */
    public java.lang.String getGroupName() {
        return _groupName;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId() {
        return _id;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName() {
        return _name;
    }

    /**
     * Returns the value of field 'parameterType'.
     * 
     * @return the value of field 'ParameterType'.
     */
    public java.lang.String getParameterType() {
        // Plain text, with no restriction to a set of known types in this class.
        return _parameterType;
    }

    /**
     * Returns the value of field 'shortName'.
     * 
     * @return the value of field 'ShortName'.
     */
    public java.lang.String getShortName() {
        return _shortName;
    }

    /**
     * Returns the value of field 'simulatedHistoricalParameterId'.
     * 
     * @return the value of field 'SimulatedHistoricalParameterId'.
     */
    public java.lang.String getSimulatedHistoricalParameterId() {
        return _simulatedHistoricalParameterId;
    }

    /**
     * Returns the value of field 'standardName'.
     * 
     * @return the value of field 'StandardName'.
     */
    public java.lang.String getStandardName() {
        return _standardName;
    }

    /**
     * Returns the value of field 'standardNameModifier'.
     * 
     * @return the value of field 'StandardNameModifier'.
     */
    public java.lang.String getStandardNameModifier() {
        return _standardNameModifier;
    }

    /**
     * Returns the value of field 'timeZoneOffset'.
     * 
     * @return the value of field 'TimeZoneOffset'.
     */
    public java.lang.String getTimeZoneOffset() {
        return _timeZoneOffset;
    }

    /**
     * Returns the value of field 'unit'.
     * 
     * @return the value of field 'Unit'.
     */
    public java.lang.String getUnit() {
        // unit and displayUnit are stored separately, and no conversion between them happens here.
        return _unit;
    }

    /**
     * Returns the value of field 'usesDatum'.
     * 
     * @return the value of field 'UsesDatum'.
     */
    public java.lang.String getUsesDatum() {
        return _usesDatum;
    }

    /**
     * Returns the value of field 'valueResolution'.
     * 
     * @return the value of field 'ValueResolution'.
     */
    public java.lang.String getValueResolution() {
        // Kept as text, so a numeric resolution is not parsed or range-checked. The matching unit
        // comes from getValueResolutionUnit.
        return _valueResolution;
    }

    /**
     * Returns the value of field 'valueResolutionUnit'.
     * 
     * @return the value of field 'ValueResolutionUnit'.
     */
    public java.lang.String getValueResolutionUnit() {
        return _valueResolutionUnit;
    }

    /**
     * Returns the value of field 'verticalPositiveDirection'.
     * 
     * @return the value of field 'VerticalPositiveDirection'.
     */
    public java.lang.String getVerticalPositiveDirection() {
        return _verticalPositiveDirection;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Converts a ValidationException into false. Other exceptions are not caught.
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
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
        // Writes this object to the writer. Any validation failure surfaces as the declared
        // ValidationException.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'allowMissing'.
     * 
     * @param allowMissing the value of field 'allowMissing'.
     */
    public void setAllowMissing(final java.lang.String allowMissing) {
        // Stores the value unchecked. Any text, including empty or null, is accepted.
        this._allowMissing = allowMissing;
    }

    /**
     * Sets the value of field 'allowedValuesAttributeId'.
     * 
     * @param allowedValuesAttributeId the value of field
     * 'allowedValuesAttributeId'.
     */
    public void setAllowedValuesAttributeId(final java.lang.String allowedValuesAttributeId) {
        this._allowedValuesAttributeId = allowedValuesAttributeId;
    }

    /**
     * Sets the value of field 'attributesSequence'.
     * 
     * @param attributesSequence the value of field
     * 'attributesSequence'.
     */
    public void setAttributesSequence(final AttributesSequence attributesSequence) {
        // Stores the reference, not a copy. Later changes to the passed object are visible through
        // this one.
        this._attributesSequence = attributesSequence;
    }

    /**
     * Sets the value of field 'cellMethod'.
     * 
     * @param cellMethod the value of field 'cellMethod'.
     */
    public void setCellMethod(final java.lang.String cellMethod) {
        this._cellMethod = cellMethod;
    }

    /**
     * Sets the value of field 'dateTimePattern'.
     * 
     * @param dateTimePattern the value of field 'dateTimePattern'.
     */
    public void setDateTimePattern(final java.lang.String dateTimePattern) {
        // No pattern syntax check. An unusable pattern is only noticed by code that applies it.
        this._dateTimePattern = dateTimePattern;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'displayUnit'.
     * 
     * @param displayUnit the value of field 'displayUnit'.
     */
    public void setDisplayUnit(final java.lang.String displayUnit) {
        this._displayUnit = displayUnit;
    }

    /**
     * Sets the value of field 'enumerationId'.
     * 
     * @param enumerationId the value of field 'enumerationId'.
     */
    public void setEnumerationId(final java.lang.String enumerationId) {
        this._enumerationId = enumerationId;
    }

    /**
     * Sets the value of field 'group'.
     * 
     * @param group the value of field 'group'.
     */
    public void setGroup(final java.lang.String group) {
        this._group = group;
    }

    /**
     * Sets the value of field 'groupName'.
     * 
     * @param groupName the value of field 'groupName'.
     */
    public void setGroupName(final java.lang.String groupName) {
        this._groupName = groupName;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'parameterType'.
     * 
     * @param parameterType the value of field 'parameterType'.
     */
    public void setParameterType(final java.lang.String parameterType) {
        this._parameterType = parameterType;
    }

    /**
     * Sets the value of field 'shortName'.
     * 
     * @param shortName the value of field 'shortName'.
     */
    public void setShortName(final java.lang.String shortName) {
        this._shortName = shortName;
    }

    /**
     * Sets the value of field 'simulatedHistoricalParameterId'.
     * 
     * @param simulatedHistoricalParameterId the value of field
     * 'simulatedHistoricalParameterId'.
     */
    public void setSimulatedHistoricalParameterId(final java.lang.String simulatedHistoricalParameterId) {
        this._simulatedHistoricalParameterId = simulatedHistoricalParameterId;
    }

    /**
     * Sets the value of field 'standardName'.
     * 
     * @param standardName the value of field 'standardName'.
     */
    public void setStandardName(final java.lang.String standardName) {
        this._standardName = standardName;
    }

    /**
     * Sets the value of field 'standardNameModifier'.
     * 
     * @param standardNameModifier the value of field
     * 'standardNameModifier'.
     */
    public void setStandardNameModifier(final java.lang.String standardNameModifier) {
        this._standardNameModifier = standardNameModifier;
    }

    /**
     * Sets the value of field 'timeZoneOffset'.
     * 
     * @param timeZoneOffset the value of field 'timeZoneOffset'.
     */
    public void setTimeZoneOffset(final java.lang.String timeZoneOffset) {
        // Accepts any text. The format of the offset is not verified here.
        this._timeZoneOffset = timeZoneOffset;
    }

    /**
     * Sets the value of field 'unit'.
     * 
     * @param unit the value of field 'unit'.
     */
    public void setUnit(final java.lang.String unit) {
        this._unit = unit;
    }

    /**
     * Sets the value of field 'usesDatum'.
     * 
     * @param usesDatum the value of field 'usesDatum'.
     */
    public void setUsesDatum(final java.lang.String usesDatum) {
        this._usesDatum = usesDatum;
    }

    /**
     * Sets the value of field 'valueResolution'.
     * 
     * @param valueResolution the value of field 'valueResolution'.
     */
    public void setValueResolution(final java.lang.String valueResolution) {
        this._valueResolution = valueResolution;
    }

    /**
     * Sets the value of field 'valueResolutionUnit'.
     * 
     * @param valueResolutionUnit the value of field
     * 'valueResolutionUnit'.
     */
    public void setValueResolutionUnit(final java.lang.String valueResolutionUnit) {
        this._valueResolutionUnit = valueResolutionUnit;
    }

    /**
     * Sets the value of field 'verticalPositiveDirection'.
     * 
     * @param verticalPositiveDirection the value of field
     * 'verticalPositiveDirection'.
     */
    public void setVerticalPositiveDirection(final java.lang.String verticalPositiveDirection) {
        this._verticalPositiveDirection = verticalPositiveDirection;
    }

    /**
     * Method unmarshalParametersResourceSequence.
     * 
     * @param reader
     */
    public static ParametersResourceSequence unmarshalParametersResourceSequence(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Reads a whole document. The class argument makes Castor build this type, so the cast
        // holds.
        return (ParametersResourceSequence) Unmarshaller.unmarshal(ParametersResourceSequence.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator on each call, with no state kept between validations.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
