package nl.ixvodex.fews.castor;

/**
 * Bean for the general web service settings. Object and String fields are null when their element
 * is absent. The three boolean settings are primitives, so each has a _has_ flag to tell an
 * explicit value from the default.
 */
@SuppressWarnings("all")
public class WebServicesGeneralComplexType implements java.io.Serializable {
    private FilterIdListComplexType _filters;
    private String _exportFlagConversionId;
    private String _exportUnitConversionId;
    private String _importUnitConversionId;
    private String _exportIdmapId;
    private String _importIdmapId;
    private String _missingValue;
    /**
     * Defaults when the element is absent: omitMissingValues true, readonlyMode true,
     * testPageEnabled false. The getters return these until a setter runs.
     */
    private boolean _omitMissingValues = true;
    /**
     * Presence flag. Only the matching setter sets it, and only the matching delete method clears
     * it. The same holds for the other _has_ fields.
     */
    private boolean _has_omitMissingValues;
    private boolean _readonlyMode = true;
    private boolean _has_readonlyMode;
    private boolean _testPageEnabled = false;
    private boolean _has_testPageEnabled;
    private CorsDomainListComplexType _corsAllowedOrigins;
    private WebServicesPermissionsComplexType _permissions;
    private TimeStepComplexType _cardinalTimeStep;

    public WebServicesGeneralComplexType() {
        super();
    }

    /**
     * Method deleteOmitMissingValues.
     */
    public void deleteOmitMissingValues() {
        // Clears only the presence flag and leaves the value unchanged. Example: after
        // setOmitMissingValues(false) and then deleteOmitMissingValues(), getOmitMissingValues()
        // still returns false, while hasOmitMissingValues() returns false.
        this._has_omitMissingValues = false;
    }

    /**
     * Method deleteReadonlyMode.
     */
    public void deleteReadonlyMode() {
        this._has_readonlyMode = false;
    }

    /**
     * Method deleteTestPageEnabled.
     */
    public void deleteTestPageEnabled() {
        this._has_testPageEnabled = false;
    }

    /**
     * Returns the value of field 'cardinalTimeStep'.
     */
    public TimeStepComplexType getCardinalTimeStep() {
        return this._cardinalTimeStep;
    }

    /**
     * Returns the value of field 'corsAllowedOrigins'.
     */
    public CorsDomainListComplexType getCorsAllowedOrigins() {
        return this._corsAllowedOrigins;
    }

    /**
     * Returns the value of field 'exportFlagConversionId'.
     */
    public String getExportFlagConversionId() {
        return this._exportFlagConversionId;
    }

    /**
     * Returns the value of field 'exportIdmapId'.
     */
    public String getExportIdmapId() {
        return this._exportIdmapId;
    }

    /**
     * Returns the value of field 'exportUnitConversionId'.
     */
    public String getExportUnitConversionId() {
        return this._exportUnitConversionId;
    }

    /**
     * Returns the value of field 'filters'.
     */
    public FilterIdListComplexType getFilters() {
        return this._filters;
    }

    /**
     * Returns the value of field 'importIdmapId'.
     */
    public String getImportIdmapId() {
        return this._importIdmapId;
    }

    /**
     * Returns the value of field 'importUnitConversionId'.
     */
    public String getImportUnitConversionId() {
        return this._importUnitConversionId;
    }

    /**
     * Returns the value of field 'missingValue'.
     */
    public String getMissingValue() {
        // Held as text with no parsing here. Null when the element is absent.
        return this._missingValue;
    }

    /**
     * Returns the value of field 'omitMissingValues'.
     */
    public boolean getOmitMissingValues() {
        // Returns the default true if never set. Use hasOmitMissingValues() to tell an explicit
        // true from the default.
        return this._omitMissingValues;
    }

    /**
     * Returns the value of field 'permissions'.
     */
    public WebServicesPermissionsComplexType getPermissions() {
        return this._permissions;
    }

    /**
     * Returns the value of field 'readonlyMode'.
     */
    public boolean getReadonlyMode() {
        // Returns the default true if never set. Use hasReadonlyMode() to tell an explicit value
        // from the default.
        return this._readonlyMode;
    }

    /**
     * Returns the value of field 'testPageEnabled'.
     */
    public boolean getTestPageEnabled() {
        // Returns the default false if never set. Use hasTestPageEnabled() to tell an explicit
        // value from the default.
        return this._testPageEnabled;
    }

    /**
     * Method hasOmitMissingValues.
     */
    public boolean hasOmitMissingValues() {
        return this._has_omitMissingValues;
    }

    /**
     * Method hasReadonlyMode.
     */
    public boolean hasReadonlyMode() {
        return this._has_readonlyMode;
    }

    /**
     * Method hasTestPageEnabled.
     */
    public boolean hasTestPageEnabled() {
        return this._has_testPageEnabled;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only a ValidationException is turned into false. Any other exception from validate()
        // still reaches the caller.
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
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'cardinalTimeStep'.
     * 
     * @param cardinalTimeStep
     *            the value of field 'cardinalTimeStep'.
     */
    public void setCardinalTimeStep(final TimeStepComplexType cardinalTimeStep) {
        this._cardinalTimeStep = cardinalTimeStep;
    }

    /**
     * Sets the value of field 'corsAllowedOrigins'.
     * 
     * @param corsAllowedOrigins
     *            the value of field 'corsAllowedOrigins'.
     */
    public void setCorsAllowedOrigins(final CorsDomainListComplexType corsAllowedOrigins) {
        this._corsAllowedOrigins = corsAllowedOrigins;
    }

    /**
     * Sets the value of field 'exportFlagConversionId'.
     * 
     * @param exportFlagConversionId
     *            the value of field 'exportFlagConversionId'.
     */
    public void setExportFlagConversionId(final String exportFlagConversionId) {
        this._exportFlagConversionId = exportFlagConversionId;
    }

    /**
     * Sets the value of field 'exportIdmapId'.
     * 
     * @param exportIdmapId
     *            the value of field 'exportIdmapId'.
     */
    public void setExportIdmapId(final String exportIdmapId) {
        this._exportIdmapId = exportIdmapId;
    }

    /**
     * Sets the value of field 'exportUnitConversionId'.
     * 
     * @param exportUnitConversionId
     *            the value of field 'exportUnitConversionId'.
     */
    public void setExportUnitConversionId(final String exportUnitConversionId) {
        this._exportUnitConversionId = exportUnitConversionId;
    }

    /**
     * Sets the value of field 'filters'.
     * 
     * @param filters
     *            the value of field 'filters'.
     */
    public void setFilters(final FilterIdListComplexType filters) {
        this._filters = filters;
    }

    /**
     * Sets the value of field 'importIdmapId'.
     * 
     * @param importIdmapId
     *            the value of field 'importIdmapId'.
     */
    public void setImportIdmapId(final String importIdmapId) {
        this._importIdmapId = importIdmapId;
    }

    /**
     * Sets the value of field 'importUnitConversionId'.
     * 
     * @param importUnitConversionId
     *            the value of field 'importUnitConversionId'.
     */
    public void setImportUnitConversionId(final String importUnitConversionId) {
        this._importUnitConversionId = importUnitConversionId;
    }

    /**
     * Sets the value of field 'missingValue'.
     * 
     * @param missingValue
     *            the value of field 'missingValue'.
     */
    public void setMissingValue(final String missingValue) {
        this._missingValue = missingValue;
    }

    /**
     * Sets the value of field 'omitMissingValues'.
     * 
     * @param omitMissingValues
     *            the value of field 'omitMissingValues'.
     */
    public void setOmitMissingValues(final boolean omitMissingValues) {
        this._omitMissingValues = omitMissingValues;
        // The value and its flag are set together, so the setting counts as present even when the
        // value equals the default. The same holds for the other boolean setters.
        this._has_omitMissingValues = true;
    }

    /**
     * Sets the value of field 'permissions'.
     * 
     * @param permissions
     *            the value of field 'permissions'.
     */
    public void setPermissions(final WebServicesPermissionsComplexType permissions) {
        this._permissions = permissions;
    }

    /**
     * Sets the value of field 'readonlyMode'.
     * 
     * @param readonlyMode
     *            the value of field 'readonlyMode'.
     */
    public void setReadonlyMode(final boolean readonlyMode) {
        this._readonlyMode = readonlyMode;
        this._has_readonlyMode = true;
    }

    /**
     * Sets the value of field 'testPageEnabled'.
     * 
     * @param testPageEnabled
     *            the value of field 'testPageEnabled'.
     */
    public void setTestPageEnabled(final boolean testPageEnabled) {
        this._testPageEnabled = testPageEnabled;
        this._has_testPageEnabled = true;
    }

    /**
     * Method unmarshalWebServicesGeneralComplexType.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.WebServicesGeneralComplexType
     */
    public static WebServicesGeneralComplexType unmarshalWebServicesGeneralComplexType(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the class argument tells Castor which type to build. Absent
        // elements leave object fields null and booleans at their defaults with the flags false.
        return (WebServicesGeneralComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(WebServicesGeneralComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call, so no state carries over between validations.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
