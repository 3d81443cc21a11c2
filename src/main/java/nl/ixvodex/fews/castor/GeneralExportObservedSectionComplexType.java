package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.DataSetPeriodStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Bound to XML by GeneralExportObservedSectionComplexTypeDescriptor. Each optional boolean pairs a
 * primitive with a _has_ flag, because a primitive alone cannot tell an absent element from an
 * explicit false.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class GeneralExportObservedSectionComplexType implements java.io.Serializable {

    private SharedGeneralSettingsGroup _sharedGeneralSettingsGroup;

    private DataSetPeriodStringType _dataSetPeriod;

    private RelativePeriodComplexType _relativePeriod;

    private String _idMapId;

    private boolean _ignoreNonExistingLocationSets = false;

    // True only after setIgnoreNonExistingLocationSets and false again after
    // deleteIgnoreNonExistingLocationSets. The other _has_ fields follow the same rule.
    private boolean _has_ignoreNonExistingLocationSets;

    private boolean _allowIFD = false;

    private boolean _has_allowIFD;

    private String _unitConversionsId;

    private boolean _omitMissingValues = false;

    private boolean _has_omitMissingValues;

    private boolean _verifyExportedTimeSeries = false;

    private boolean _has_verifyExportedTimeSeries;

    private boolean _ignoreMultipleHeaderMappingWarning = false;

    private boolean _has_ignoreMultipleHeaderMappingWarning;


    public GeneralExportObservedSectionComplexType() {
        super();
    }


    // Clears only the flag. getAllowIFD keeps returning the last value set, so callers must check
    // hasAllowIFD to tell an absent element from a set one. The other delete methods behave the
    // same way.
    public void deleteAllowIFD() {
        this._has_allowIFD = false;
    }

    public void deleteIgnoreMultipleHeaderMappingWarning() {
        this._has_ignoreMultipleHeaderMappingWarning = false;
    }

    public void deleteIgnoreNonExistingLocationSets() {
        this._has_ignoreNonExistingLocationSets = false;
    }

    public void deleteOmitMissingValues() {
        this._has_omitMissingValues = false;
    }

    public void deleteVerifyExportedTimeSeries() {
        this._has_verifyExportedTimeSeries = false;
    }

    /**
     * Returns the value of field 'allowIFD'.
     *
     * @return the value of field 'allowIFD'.
     */
    public boolean getAllowIFD() {
        // Returns false both when never set and when explicitly set to false. Use hasAllowIFD to
        // distinguish the two.
        return this._allowIFD;
    }

    /**
     * Returns the value of field 'dataSetPeriod'.
     *
     * @return the value of field 'dataSetPeriod'.
     */
    public DataSetPeriodStringType getDataSetPeriod() {
        return this._dataSetPeriod;
    }

    /**
     * Returns the value of field 'idMapId'.
     *
     * @return the value of field 'idMapId'.
     */
    public String getIdMapId() {
        return this._idMapId;
    }

    /**
     * Returns the value of field 'ignoreMultipleHeaderMappingWarning'.
     * Default: false
     *
     * @return the value of field 'ignoreMultipleHeaderMappingWarning'.
     */
    public boolean getIgnoreMultipleHeaderMappingWarning() {
        return this._ignoreMultipleHeaderMappingWarning;
    }

    /**
     * Returns the value of field 'ignoreNonExistingLocationSets'.
     *
     * @return the value of field 'ignoreNonExistingLocationSets'.
     */
    public boolean getIgnoreNonExistingLocationSets() {
        return this._ignoreNonExistingLocationSets;
    }

    /**
     * Returns the value of field 'omitMissingValues'.
     * <p/>
     * Default: false
     * </p>
     *
     * @return the value of field 'omitMissingValues'.
     */
    public boolean getOmitMissingValues() {
        return this._omitMissingValues;
    }

    /**
     * Returns the value of field 'relativePeriod'.
     * 
     * @return the value of field 'relativePeriod'.
     */
    public RelativePeriodComplexType getRelativePeriod() {
        return this._relativePeriod;
    }

    /**
     * Returns the value of field 'sharedGeneralSettingsGroup'.
     * 
     * @return the value of field 'sharedGeneralSettingsGroup'.
     */
    public SharedGeneralSettingsGroup getSharedGeneralSettingsGroup() {
        return this._sharedGeneralSettingsGroup;
    }

    /**
     * Returns the value of field 'unitConversionsId'.
     *
     * @return the value of field 'unitConversionsId'.
     */
    public String getUnitConversionsId() {
        return this._unitConversionsId;
    }

    /**
     * Returns the value of field 'verifyExportedTimeSeries'.
     *
     * @return the value of field 'verifyExportedTimeSeries'.
     */
    public boolean getVerifyExportedTimeSeries() {
        return this._verifyExportedTimeSeries;
    }

    /**
     * Method hasAllowIFD.
     *
     * @return true if AllowIFD has been set
     */
    public boolean hasAllowIFD() {
        return this._has_allowIFD;
    }

    /**
     * Method hasIgnoreMultipleHeaderMappingWarning.
     *
     * @return true if IgnoreMultipleHeaderMappingWarning
     *         has been set
     */
    public boolean hasIgnoreMultipleHeaderMappingWarning() {
        return this._has_ignoreMultipleHeaderMappingWarning;
    }

    /**
     * Method hasIgnoreNonExistingLocationSets.
     *
     * @return true if IgnoreNonExistingLocationSets has
     *         been set
     */
    public boolean hasIgnoreNonExistingLocationSets() {
        return this._has_ignoreNonExistingLocationSets;
    }

    /**
     * Method hasOmitMissingValues.
     *
     * @return true if OmitMissingValues has been set
     */
    public boolean hasOmitMissingValues() {
        return this._has_omitMissingValues;
    }

    /**
     * Method hasVerifyExportedTimeSeries.
     *
     * @return true if VerifyExportedTimeSeries has been
     *         set
     */
    public boolean hasVerifyExportedTimeSeries() {
        return this._has_verifyExportedTimeSeries;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Turns a validation failure into false, so the reason carried by the exception is lost.
        // Call validate to see it.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     */
    public void marshal(java.io.Writer out) throws MarshalException, ValidationException {
        // Serialises this object through its descriptor. Both declared exceptions propagate to the
        // caller unchanged.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException,
            ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'allowIFD'.
     *
     * @param allowIFD the value of field 'allowIFD'.
     */
    public void setAllowIFD(final boolean allowIFD) {
        this._allowIFD = allowIFD;
        // Setting always marks the field present, even when the value equals the default false.
        this._has_allowIFD = true;
    }

    /**
     * Sets the value of field 'dataSetPeriod'.
     *
     * @param dataSetPeriod the value of field 'dataSetPeriod'.
     */
    public void setDataSetPeriod(final DataSetPeriodStringType dataSetPeriod) {
        // Object fields have no presence flag, so null means the element is absent. dataSetPeriod
        // is optional. relativePeriod and sharedGeneralSettingsGroup are marked required by the
        // descriptor.
        this._dataSetPeriod = dataSetPeriod;
    }

    /**
     * Sets the value of field 'idMapId'.
     *
     * @param idMapId the value of field 'idMapId'.
     */
    public void setIdMapId(final String idMapId) {
        // Not checked on assignment. validate enforces at most 255 characters with no leading or
        // trailing whitespace.
        this._idMapId = idMapId;
    }

    /**
     * Sets the value of field 'ignoreMultipleHeaderMappingWarning'.
     *
     * @param ignoreMultipleHeaderMappingWarning the value of field 'ignoreMultipleHeaderMappingWarning'.
     */
    public void setIgnoreMultipleHeaderMappingWarning(final boolean ignoreMultipleHeaderMappingWarning) {
        this._ignoreMultipleHeaderMappingWarning = ignoreMultipleHeaderMappingWarning;
        this._has_ignoreMultipleHeaderMappingWarning = true;
    }

    /**
     * Sets the value of field 'ignoreNonExistingLocationSets'.
     *
     * @param ignoreNonExistingLocationSets the value of field 'ignoreNonExistingLocationSets'.
     */
    public void setIgnoreNonExistingLocationSets(
            final boolean ignoreNonExistingLocationSets) {
        this._ignoreNonExistingLocationSets = ignoreNonExistingLocationSets;
        this._has_ignoreNonExistingLocationSets = true;
    }

    /**
     * Sets the value of field 'omitMissingValues'.
     *
     * @param omitMissingValues the value of field 'omitMissingValues'.
     */
    public void setOmitMissingValues(final boolean omitMissingValues) {
        this._omitMissingValues = omitMissingValues;
        this._has_omitMissingValues = true;
    }

    /**
     * Sets the value of field 'relativePeriod'.
     *
     * @param relativePeriod the value of field 'relativePeriod'.
     */
    public void setRelativePeriod(final RelativePeriodComplexType relativePeriod) {
        // Required by the descriptor with minOccurs 1, so leaving this null makes validate fail.
        this._relativePeriod = relativePeriod;
    }

    /**
     * Sets the value of field 'sharedGeneralSettingsGroup'.
     *
     * @param sharedGeneralSettingsGroup the value of field
     * 'sharedGeneralSettingsGroup'.
     */
    public void setSharedGeneralSettingsGroup(
            final SharedGeneralSettingsGroup sharedGeneralSettingsGroup) {
        // Required by the descriptor with minOccurs 1, so leaving this null makes validate fail.
        this._sharedGeneralSettingsGroup = sharedGeneralSettingsGroup;
    }

    /**
     * Sets the value of field 'unitConversionsId'.
     *
     * @param unitConversionsId the value of field 'unitConversionsId'.
     */
    public void setUnitConversionsId(final String unitConversionsId) {
        // Not checked on assignment. validate enforces a length of 1 to 64 characters.
        this._unitConversionsId = unitConversionsId;
    }

    /**
     * Sets the value of field 'verifyExportedTimeSeries'.
     *
     * @param verifyExportedTimeSeries the value of field 'verifyExportedTimeSeries'.
     */
    public void setVerifyExportedTimeSeries(
            final boolean verifyExportedTimeSeries) {
        this._verifyExportedTimeSeries = verifyExportedTimeSeries;
        this._has_verifyExportedTimeSeries = true;
    }

    /**
     * Method unmarshal.
     *
     * @param reader
     */
    public static nl.ixvodex.fews.castor.GeneralExportObservedSectionComplexType unmarshalGeneralExportObservedSectionComplexType(
            final java.io.Reader reader)
            throws MarshalException, ValidationException {
        // The cast holds because the unmarshaller is asked for exactly this class. Malformed input
        // surfaces as MarshalException, and rule violations surface as ValidationException.
        return (nl.ixvodex.fews.castor.GeneralExportObservedSectionComplexType) Unmarshaller.unmarshal(
                nl.ixvodex.fews.castor.GeneralExportObservedSectionComplexType.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate() throws ValidationException {
        // A new Validator is created on each call. It applies the field rules declared in the
        // descriptor, such as required fields and string limits.
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
