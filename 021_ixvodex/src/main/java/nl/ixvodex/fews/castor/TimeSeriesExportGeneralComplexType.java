package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

@SuppressWarnings({"ALL"})
public class TimeSeriesExportGeneralComplexType implements java.io.Serializable {


    /**
     * Description of the configuration and where it can be used for.
     */
    private java.lang.String _description;

    // Holds whichever alternative of the first choice group was set. It is null when none was set.
    private TimeSeriesExportGeneralComplexTypeChoice _timeSeriesExportGeneralComplexTypeChoice;

    /**
     * Sub-folder path for storing the export files.
     */
    private java.lang.String _folder;

    /**
     * File name specification for the export file(s).
     */
    private ExportFileNameComplexType _exportFileName;

    /**
     * Indication whether the export may be performed with validation.
     */
    private boolean _validate;

    /**
     * keeps track of state for field: _validate
     */
    private boolean _has_validate;

    /**
     * identifier of ID mapping to be used for the export.
     */
    private java.lang.String _idMapId;

    /**
     * identifier of unit conversion to be used for the export.
     */
    private java.lang.String _unitConversionsId;

    /**
     * identifier of flag conversion to be used for the export.
     */
    private java.lang.String _flagConversionsId;

    // Holds the second, separate choice group; it is set independently of the first.
    private TimeSeriesExportGeneralComplexTypeChoice2 _timeSeriesExportGeneralComplexTypeChoice2;

    /**
     * Indication whether missing values should be omitted in the export.
     */
    private boolean _omitMissingValues;

    /**
     * keeps track of state for field: _omitMissingValues
     */
    private boolean _has_omitMissingValues;

    /**
     * Indication of the time zone to be used for the exported time stamps.
     */
    private TimeZoneComplexType _exportTimeZone;

    /**
     * If true and time series has location properties referring to vertical datums then export values in these target
     * datums.
     */
    private boolean _convertDatum = false;

    /**
     * keeps track of state for field: _convertDatum
     */
    private boolean _has_convertDatum;

    /**
     * In case of a forecast export specify the forecast date selection period.
     */
    private RelativePeriodComplexType _forecastSelectionPeriod;


    // This clears only the flag. _convertDatum keeps its last value, so getConvertDatum still
    // returns it while hasConvertDatum reports false.
    public void deleteConvertDatum() {
        this._has_convertDatum = false;
    }

    // Like deleteConvertDatum, this keeps the stored value and only marks it as unset.
    public void deleteOmitMissingValues() {
        this._has_omitMissingValues = false;
    }

    // Like deleteConvertDatum, this keeps the stored value and only marks it as unset.
    public void deleteValidate() {
        this._has_validate = false;
    }


    /**
     * @return If true and time series has location properties referring to
     *         vertical datums then export values in these target datums.
     */
    public boolean getConvertDatum() {
        // Returns the field's initial false when it was never set. Call hasConvertDatum to tell
        // that case from an explicit false.
        return this._convertDatum;
    } //-- boolean getConvertDatum()


    /**
     * @return Description of the configuration and where it can be used for.
     */
    public java.lang.String getDescription() {
        return this._description;
    } //-- java.lang.String getDescription()


    /**
     * @return File name specification for the export file(s).
     */
    public ExportFileNameComplexType getExportFileName() {
        return this._exportFileName;
    } //-- ExportFileNameComplexType getExportFileName()


    /**
     * @return Indication of the time zone to be used for the exported time
     *         stamps.
     */
    public TimeZoneComplexType getExportTimeZone() {
        return this._exportTimeZone;
    } //-- TimeZoneComplexType getExportTimeZone()


    /**
     * @return identifier of flag conversion to be used for the export.
     */
    public java.lang.String getFlagConversionsId() {
        return this._flagConversionsId;
    } //-- java.lang.String getFlagConversionsId()


    /**
     * @return Sub-folder path for storing the export files.
     */
    public java.lang.String getFolder() {
        return this._folder;
    } //-- java.lang.String getFolder()


    /**
     * @return In case of a forecast export specify the forecast date
     *         selection period.
     */
    public RelativePeriodComplexType getForecastSelectionPeriod() {
        return this._forecastSelectionPeriod;
    } //-- RelativePeriodComplexType getForecastSelectionPeriod()


    /**
     * @return identifier of ID mapping to be used for the export.
     */
    public java.lang.String getIdMapId() {
        return this._idMapId;
    } //-- java.lang.String getIdMapId()


    /**
     * @return Indication whether missing values should be omitted in the export.
     */
    public boolean getOmitMissingValues() {
        // Returns false both when the value was never set and when it was set to false.
        // hasOmitMissingValues separates the two.
        return this._omitMissingValues;
    } //-- boolean getOmitMissingValues()


    public TimeSeriesExportGeneralComplexTypeChoice getTimeSeriesExportGeneralComplexTypeChoice() {
        return this._timeSeriesExportGeneralComplexTypeChoice;
    } //-- TimeSeriesExportGeneralComplexTypeChoice getTimeSeriesExportGeneralComplexTypeChoice()


    public TimeSeriesExportGeneralComplexTypeChoice2 getTimeSeriesExportGeneralComplexTypeChoice2() {
        return this._timeSeriesExportGeneralComplexTypeChoice2;
    } //-- TimeSeriesExportGeneralComplexTypeChoice2 getTimeSeriesExportGeneralComplexTypeChoice2()


    /**
     * @return identifier of unit conversion to be used for the export.
     */
    public java.lang.String getUnitConversionsId() {
        return this._unitConversionsId;
    } //-- java.lang.String getUnitConversionsId()


    /**
     * @return Indication whether the export may be performed with
     *         validation.
     */
    public boolean getValidate() {
        // Returns false both when the value was never set and when it was set to false.
        // hasValidate separates the two.
        return this._validate;
    } //-- boolean getValidate()


    /**
     * Method hasConvertDatum
     */
    public boolean hasConvertDatum() {
        return this._has_convertDatum;
    } //-- boolean hasConvertDatum()


    /**
     * Method hasOmitMissingValues
     */
    public boolean hasOmitMissingValues() {
        return this._has_omitMissingValues;
    } //-- boolean hasOmitMissingValues()


    /**
     * Method hasValidate
     */
    public boolean hasValidate() {
        return this._has_validate;
    } //-- boolean hasValidate()


    /**
     * Method isValid
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only a ValidationException is turned into false. Any other exception thrown by validate
        // still propagates to the caller.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid()


    /**
     * Method marshal
     *
     * @param out
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The static Marshaller writes this object as XML, using the descriptor Castor finds for
        // the class. Failing field rules surface as ValidationException.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer)


    /**
     * Method marshal
     *
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler)


    /**
     * @param convertDatum If true and time series has location properties
     *             referring to vertical datums then export values in these
     *             target datums.
     */
    public void setConvertDatum(boolean convertDatum) {
        this._convertDatum = convertDatum;
        // Setting a value marks it present, even when that value is false.
        this._has_convertDatum = true;
    } //-- void setConvertDatum(boolean)


    /**
     * @param description Description of the configuration and where it can be
     *             used for.
     */
    public void setDescription(java.lang.String description) {
        this._description = description;
    } //-- void setDescription(java.lang.String)


    /**
     * @param exportFileName File name specification for the export file(s).
     */
    public void setExportFileName(ExportFileNameComplexType exportFileName) {
        this._exportFileName = exportFileName;
    } //-- void setExportFileName(ExportFileNameComplexType)


    /**
     * @param exportTimeZone Indication of the time zone to be used for the
     *           exported time stamps.
     */
    public void setExportTimeZone(TimeZoneComplexType exportTimeZone) {
        this._exportTimeZone = exportTimeZone;
    } //-- void setExportTimeZone(TimeZoneComplexType)


    /**
     * @param flagConversionsId identifier of flag conversion to be used for the
     *           export.
     */
    public void setFlagConversionsId(java.lang.String flagConversionsId) {
        this._flagConversionsId = flagConversionsId;
    } //-- void setFlagConversionsId(java.lang.String)


    /**
     * @param folder Sub-folder path for storing the export files.
     */
    public void setFolder(java.lang.String folder) {
        this._folder = folder;
    } //-- void setFolder(java.lang.String)


    /**
     * @param forecastSelectionPeriod In case of a forecast export specify the
     *           forecast date selection period.
     */
    public void setForecastSelectionPeriod(RelativePeriodComplexType forecastSelectionPeriod) {
        this._forecastSelectionPeriod = forecastSelectionPeriod;
    } //-- void setForecastSelectionPeriod(RelativePeriodComplexType)


    /**
     * @param idMapId identifier of ID mapping to be used for the export.
     */
    public void setIdMapId(java.lang.String idMapId) {
        this._idMapId = idMapId;
    } //-- void setIdMapId(java.lang.String)


    /**
     * @param omitMissingValues Indication whether missing values should be
     *           omitted in the export.
     */
    public void setOmitMissingValues(boolean omitMissingValues) {
        this._omitMissingValues = omitMissingValues;
        // Setting a value marks it present, even when that value is false.
        this._has_omitMissingValues = true;
    } //-- void setOmitMissingValues(boolean)


    /**
     * @param timeSeriesExportGeneralComplexTypeChoice
     */
    public void setTimeSeriesExportGeneralComplexTypeChoice(TimeSeriesExportGeneralComplexTypeChoice timeSeriesExportGeneralComplexTypeChoice) {
        this._timeSeriesExportGeneralComplexTypeChoice = timeSeriesExportGeneralComplexTypeChoice;
    } //-- void setTimeSeriesExportGeneralComplexTypeChoice(TimeSeriesExportGeneralComplexTypeChoice)


    /**
     * @param timeSeriesExportGeneralComplexTypeChoice2
     */
    public void setTimeSeriesExportGeneralComplexTypeChoice2(TimeSeriesExportGeneralComplexTypeChoice2 timeSeriesExportGeneralComplexTypeChoice2) {
        this._timeSeriesExportGeneralComplexTypeChoice2 = timeSeriesExportGeneralComplexTypeChoice2;
    } //-- void setTimeSeriesExportGeneralComplexTypeChoice2(TimeSeriesExportGeneralComplexTypeChoice2)


    /**
     * @param unitConversionsId identifier of unit conversion to be used for the
     *           export.
     */
    public void setUnitConversionsId(java.lang.String unitConversionsId) {
        this._unitConversionsId = unitConversionsId;
    } //-- void setUnitConversionsId(java.lang.String)


    /**
     * @param validate Indication whether the export may be performed
     *           with validation.
     */
    public void setValidate(boolean validate) {
        this._validate = validate;
        // Setting a value marks it present, even when that value is false.
        this._has_validate = true;
    } //-- void setValidate(boolean)


    /**
     * Method unmarshalTimeSeriesExportGeneralComplexType
     *
     * @param reader
     */
    public static TimeSeriesExportGeneralComplexType unmarshalTimeSeriesExportGeneralComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because Unmarshaller is asked for this exact class.
        return (TimeSeriesExportGeneralComplexType) Unmarshaller.unmarshal(TimeSeriesExportGeneralComplexType.class, reader);
    } //-- TimeSeriesExportGeneralComplexType unmarshalTimeSeriesExportGeneralComplexType(java.io.Reader)


    /**
     * Method validate
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on every call. It checks this object against the rules in its
        // class descriptor and throws ValidationException when a rule fails.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate()


}
