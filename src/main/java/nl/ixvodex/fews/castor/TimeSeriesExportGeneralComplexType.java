package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.types.CreationTimeEnumStringType;
import nl.ixvodex.fews.castor.types.EnsembleMemberFormatEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class TimeSeriesExportGeneralComplexType.
 */
public class TimeSeriesExportGeneralComplexType implements Serializable {
    private ExportManualChangesComplexType _exportManualChanges;

    private ExportFileNameComplexType _exportFileName;
    private java.lang.String _folder;
    private boolean _has_validate;
    private boolean _validate;


	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private String _description;

	/**
	 * Each Choice and Sequence field holds a group of XML elements as one object. It stays null
	 * until set or unmarshalled, and null means the group is absent.
	 */
	private TimeSeriesExportGeneralComplexTypeChoice _timeSeriesExportGeneralComplexTypeChoice;

	private TimeSeriesExportGeneralComplexTypeChoice2 _timeSeriesExportGeneralComplexTypeChoice2;

	private TimeSeriesExportGeneralComplexTypeSequence _timeSeriesExportGeneralComplexTypeSequence;

	/**
	 * Reference fields such as table have no default and stay null when the element is missing
	 * from the XML.
	 */
	private TableMetadataComplexType _table;

	private String _idMapId;

	private String _externalLocationNameFunction;

	private String _unitConversionsId;

	private String _flagConversionsId;

	private TimeSeriesExportGeneralComplexTypeChoice3 _timeSeriesExportGeneralComplexTypeChoice3;

	/**
	 * A primitive boolean cannot be null, so _has_omitMissingValues records whether a value was
	 * ever given. Value false with flag false means absent; value false with flag true means
	 * explicitly false.
	 */
	private boolean _omitMissingValues;

	/**
	 * keeps track of state for field: _omitMissingValues
	 */
	private boolean _has_omitMissingValues;

	/**
	 * Precision is kept as the raw string from the XML. This class does no parsing or range check
	 * on it.
	 */
	private String _precision;

	private TimeZoneComplexType _exportTimeZone;

	private String _geoDatum;

	/**
	 * The booleans declared below with a "default value" note start at that value, but their
	 * has-flags still start false. A default is therefore not the same as an explicit setting.
	 */
	private TimeSeriesExportGeneralComplexTypeChoice4 _timeSeriesExportGeneralComplexTypeChoice4;

	/**
	 * default value: false
	 */
	private boolean _convertDatum = false;

	/**
	 * keeps track of state for field: _convertDatum
	 */
	private boolean _has_convertDatum;

	/**
	 * default value: index
	 */
	private EnsembleMemberFormatEnumStringType _ensembleMemberFormat = EnsembleMemberFormatEnumStringType
			.valueOf("index");

	/**
	 * default value: false
	 */
	private boolean _convertValuesToEnumerationLabels = false;

	/**
	 * keeps track of state for field: _convertValuesToEnumerationLabels
	 */
	private boolean _has_convertValuesToEnumerationLabels;

	/**
	 * default value: false
	 */
	private boolean _convertAnnotationEnumerationPropertyValuesToLabels = false;

	/**
	 * keeps track of state for field: _convertAnnotationEnumerationPropertyValuesToLabels
	 */
	private boolean _has_convertAnnotationEnumerationPropertyValuesToLabels;

	private RelativePeriodComplexType _forecastSelectionPeriod;

	private String _externalForecastTimeId;

	private ExportChangesChoice _exportChangesChoice;

	/**
	 * _exportLastValue, _exportThresholds and _exclusiveFlagSourceColumn have no initializer, so
	 * they read false until set.
	 */
	private boolean _exportLastValue;

	/**
	 * keeps track of state for field: _exportLastValue
	 */
	private boolean _has_exportLastValue;

	private RelativeTimeComplexType _coldStartDataExportRelativeStartTime;

	private CreationTimeEnumStringType _creationTime;

	private TimeSeriesExportGeneralComplexTypeSequence2 _timeSeriesExportGeneralComplexTypeSequence2;

	/**
	 * The pattern is stored exactly as given. It is not compiled or checked here.
	 */
	private String _dateTimePattern;

	private boolean _exportThresholds;

	/**
	 * keeps track of state for field: _exportThresholds
	 */
	private boolean _has_exportThresholds;

	private String _flagSourceColumnFilter;

	private String _exportedFlagSource;

	private boolean _exclusiveFlagSourceColumn;

	/**
	 * keeps track of state for field: _exclusiveFlagSourceColumn
	 */
	private boolean _has_exclusiveFlagSourceColumn;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public TimeSeriesExportGeneralComplexType() {
		super();
		// Sets the same "index" default as the field initializer. The initializer runs first and
		// then this call, so the default holds if either one is removed.
		setEnsembleMemberFormat(EnsembleMemberFormatEnumStringType.valueOf("index"));
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method deleteConvertAnnotationEnumerationPropertyValuesToLabels.
	 */
	public void deleteConvertAnnotationEnumerationPropertyValuesToLabels() {
		// Only the has-flag is cleared and the stored value stays. After the setter is called with
		// true and then this method, the getter still returns true while the has-method returns
		// false.
		this._has_convertAnnotationEnumerationPropertyValuesToLabels = false;
	}

	/**
	 * Method deleteConvertDatum.
	 */
	public void deleteConvertDatum() {
		// Clears presence only. getConvertDatum keeps returning the last value set, or false if
		// none was set.
		this._has_convertDatum = false;
	}

	/**
	 * Method deleteConvertValuesToEnumerationLabels.
	 */
	public void deleteConvertValuesToEnumerationLabels() {
		// Clears presence only. The last value set is still returned by the getter.
		this._has_convertValuesToEnumerationLabels = false;
	}

	/**
	 * Method deleteExclusiveFlagSourceColumn.
	 */
	public void deleteExclusiveFlagSourceColumn() {
		this._has_exclusiveFlagSourceColumn = false;
	}

	/**
	 * Method deleteExportLastValue.
	 */
	public void deleteExportLastValue() {
		// Clears presence only. getExportLastValue still returns whatever was last set.
		this._has_exportLastValue = false;
	}

	/**
	 * Method deleteExportThresholds.
	 */
	public void deleteExportThresholds() {
		this._has_exportThresholds = false;
	}

	/**
	 * Method deleteOmitMissingValues.
	 */
	public void deleteOmitMissingValues() {
		// Clears presence only. getOmitMissingValues still returns whatever was last set.
		this._has_omitMissingValues = false;
	}

	/**
	 * Returns the value of field 'coldStartDataExportRelativeStartTime'.
	 * 
	 * @return the value of field 'ColdStartDataExportRelativeStartTime'.
	 */
	public RelativeTimeComplexType getColdStartDataExportRelativeStartTime() {
		return this._coldStartDataExportRelativeStartTime;
	}

	/**
	 * Returns the value of field
	 * 'convertAnnotationEnumerationPropertyValuesToLabels'.
	 * 
	 * @return the value of field
	 *         'ConvertAnnotationEnumerationPropertyValuesToLabels'.
	 */
	public boolean getConvertAnnotationEnumerationPropertyValuesToLabels() {
		return this._convertAnnotationEnumerationPropertyValuesToLabels;
	}

	/**
	 * Returns the value of field 'convertDatum'.
	 * 
	 * @return the value of field 'ConvertDatum'.
	 */
	public boolean getConvertDatum() {
		// Returns the stored value whether or not hasConvertDatum is true. Callers that must tell
		// absent from false should check hasConvertDatum first.
		return this._convertDatum;
	}

	/**
	 * Returns the value of field 'convertValuesToEnumerationLabels'.
	 * 
	 * @return the value of field 'ConvertValuesToEnumerationLabels'.
	 */
	public boolean getConvertValuesToEnumerationLabels() {
		return this._convertValuesToEnumerationLabels;
	}

	/**
	 * Returns the value of field 'creationTime'.
	 * 
	 * @return the value of field 'CreationTime'.
	 */
	public CreationTimeEnumStringType getCreationTime() {
		// Null when creationTime was never set, because this field has no default.
		return this._creationTime;
	}

	/**
	 * Returns the value of field 'dateTimePattern'.
	 * 
	 * @return the value of field 'DateTimePattern'.
	 */
	public String getDateTimePattern() {
		return this._dateTimePattern;
	}

	/**
	 * Returns the value of field 'description'.
	 * 
	 * @return the value of field 'Description'.
	 */
	public String getDescription() {
		return this._description;
	}

	/**
	 * Returns the value of field 'ensembleMemberFormat'.
	 * 
	 * @return the value of field 'EnsembleMemberFormat'.
	 */
	public EnsembleMemberFormatEnumStringType getEnsembleMemberFormat() {
		// Returns "index" unless changed, and null after setEnsembleMemberFormat(null).
		return this._ensembleMemberFormat;
	}

	/**
	 * Returns the value of field 'exclusiveFlagSourceColumn'.
	 * 
	 * @return the value of field 'ExclusiveFlagSourceColumn'.
	 */
	public boolean getExclusiveFlagSourceColumn() {
		return this._exclusiveFlagSourceColumn;
	}

	/**
	 * Returns the value of field 'exportChangesChoice'.
	 * 
	 * @return the value of field 'ExportChangesChoice'.
	 */
	public ExportChangesChoice getExportChangesChoice() {
		return this._exportChangesChoice;
	}

	/**
	 * Returns the value of field 'exportLastValue'.
	 * 
	 * @return the value of field 'ExportLastValue'.
	 */
	public boolean getExportLastValue() {
		// Returns false both when set to false and when never set. hasExportLastValue separates
		// the two cases.
		return this._exportLastValue;
	}

	/**
	 * Returns the value of field 'exportThresholds'.
	 * 
	 * @return the value of field 'ExportThresholds'.
	 */
	public boolean getExportThresholds() {
		return this._exportThresholds;
	}

	/**
	 * Returns the value of field 'exportTimeZone'.
	 * 
	 * @return the value of field 'ExportTimeZone'.
	 */
	public TimeZoneComplexType getExportTimeZone() {
		return this._exportTimeZone;
	}

	/**
	 * Returns the value of field 'exportedFlagSource'.
	 * 
	 * @return the value of field 'ExportedFlagSource'.
	 */
	public String getExportedFlagSource() {
		return this._exportedFlagSource;
	}

	/**
	 * Returns the value of field 'externalForecastTimeId'.
	 * 
	 * @return the value of field 'ExternalForecastTimeId'.
	 */
	public String getExternalForecastTimeId() {
		return this._externalForecastTimeId;
	}

	/**
	 * Returns the value of field 'externalLocationNameFunction'.
	 * 
	 * @return the value of field 'ExternalLocationNameFunction'.
	 */
	public String getExternalLocationNameFunction() {
		return this._externalLocationNameFunction;
	}

	/**
	 * Returns the value of field 'flagConversionsId'.
	 * 
	 * @return the value of field 'FlagConversionsId'.
	 */
	public String getFlagConversionsId() {
		return this._flagConversionsId;
	}

	/**
	 * Returns the value of field 'flagSourceColumnFilter'.
	 * 
	 * @return the value of field 'FlagSourceColumnFilter'.
	 */
	public String getFlagSourceColumnFilter() {
		return this._flagSourceColumnFilter;
	}

	/**
	 * Returns the value of field 'forecastSelectionPeriod'.
	 * 
	 * @return the value of field 'ForecastSelectionPeriod'.
	 */
	public RelativePeriodComplexType getForecastSelectionPeriod() {
		return this._forecastSelectionPeriod;
	}

	/**
	 * Returns the value of field 'geoDatum'.
	 * 
	 * @return the value of field 'GeoDatum'.
	 */
	public String getGeoDatum() {
		return this._geoDatum;
	}

	/**
	 * Returns the value of field 'idMapId'.
	 * 
	 * @return the value of field 'IdMapId'.
	 */
	public String getIdMapId() {
		return this._idMapId;
	}

	/**
	 * Returns the value of field 'omitMissingValues'.
	 * 
	 * @return the value of field 'OmitMissingValues'.
	 */
	public boolean getOmitMissingValues() {
		// Returns false when never set. hasOmitMissingValues tells that case apart from an
		// explicit false.
		return this._omitMissingValues;
	}

	/**
	 * Returns the value of field 'precision'.
	 * 
	 * @return the value of field 'Precision'.
	 */
	public String getPrecision() {
		return this._precision;
	}

	/**
	 * Returns the value of field 'table'.
	 * 
	 * @return the value of field 'Table'.
	 */
	public TableMetadataComplexType getTable() {
		return this._table;
	}

	/**
	 * Returns the value of field
	 * 'timeSeriesExportGeneralComplexTypeChoice'.
	 * 
	 * @return the value of field
	 *         'TimeSeriesExportGeneralComplexTypeChoice'.
	 */
	public TimeSeriesExportGeneralComplexTypeChoice getTimeSeriesExportGeneralComplexTypeChoice() {
		return this._timeSeriesExportGeneralComplexTypeChoice;
	}

	/**
	 * Returns the value of field
	 * 'timeSeriesExportGeneralComplexTypeChoice2'.
	 * 
	 * @return the value of field
	 *         'TimeSeriesExportGeneralComplexTypeChoice2'.
	 */
	public TimeSeriesExportGeneralComplexTypeChoice2 getTimeSeriesExportGeneralComplexTypeChoice2() {
		return this._timeSeriesExportGeneralComplexTypeChoice2;
	}

	/**
	 * Returns the value of field
	 * 'timeSeriesExportGeneralComplexTypeChoice3'.
	 * 
	 * @return the value of field
	 *         'TimeSeriesExportGeneralComplexTypeChoice3'.
	 */
	public TimeSeriesExportGeneralComplexTypeChoice3 getTimeSeriesExportGeneralComplexTypeChoice3() {
		return this._timeSeriesExportGeneralComplexTypeChoice3;
	}

	/**
	 * Returns the value of field
	 * 'timeSeriesExportGeneralComplexTypeChoice4'.
	 * 
	 * @return the value of field
	 *         'TimeSeriesExportGeneralComplexTypeChoice4'.
	 */
	public TimeSeriesExportGeneralComplexTypeChoice4 getTimeSeriesExportGeneralComplexTypeChoice4() {
		return this._timeSeriesExportGeneralComplexTypeChoice4;
	}

	/**
	 * Returns the value of field 'timeSeriesExportGeneralComplexTypeSequence'.
	 * 
	 * @return the value of field 'TimeSeriesExportGeneralComplexTypeSequence'.
	 */
	public TimeSeriesExportGeneralComplexTypeSequence getTimeSeriesExportGeneralComplexTypeSequence() {
		return this._timeSeriesExportGeneralComplexTypeSequence;
	}

	/**
	 * Returns the value of field
	 * 'timeSeriesExportGeneralComplexTypeSequence2'.
	 * 
	 * @return the value of field
	 *         'TimeSeriesExportGeneralComplexTypeSequence2'.
	 */
	public TimeSeriesExportGeneralComplexTypeSequence2 getTimeSeriesExportGeneralComplexTypeSequence2() {
		return this._timeSeriesExportGeneralComplexTypeSequence2;
	}

	/**
	 * Returns the value of field 'unitConversionsId'.
	 * 
	 * @return the value of field 'UnitConversionsId'.
	 */
	public String getUnitConversionsId() {
		return this._unitConversionsId;
	}

	/**
	 * Method hasConvertAnnotationEnumerationPropertyValuesToLabels.
	 * 
	 * @return true if ConvertAnnotationEnumerationPropertyValuesToLabels
	 *         has been set
	 */
	public boolean hasConvertAnnotationEnumerationPropertyValuesToLabels() {
		// True after any setter call, including one that passes false, until the matching delete
		// call.
		return this._has_convertAnnotationEnumerationPropertyValuesToLabels;
	}

	/**
	 * Method hasConvertDatum.
	 * 
	 * @return true if ConvertDatum has been set
	 */
	public boolean hasConvertDatum() {
		return this._has_convertDatum;
	}

	/**
	 * Method hasConvertValuesToEnumerationLabels.
	 * 
	 * @return true if ConvertValuesToEnumerationLabels has been set
	 */
	public boolean hasConvertValuesToEnumerationLabels() {
		return this._has_convertValuesToEnumerationLabels;
	}

	/**
	 * Method hasExclusiveFlagSourceColumn.
	 * 
	 * @return true if ExclusiveFlagSourceColumn has been set
	 */
	public boolean hasExclusiveFlagSourceColumn() {
		return this._has_exclusiveFlagSourceColumn;
	}

	/**
	 * Method hasExportLastValue.
	 * 
	 * @return true if ExportLastValue has been set
	 */
	public boolean hasExportLastValue() {
		return this._has_exportLastValue;
	}

	/**
	 * Method hasExportThresholds.
	 * 
	 * @return true if ExportThresholds has been set
	 */
	public boolean hasExportThresholds() {
		return this._has_exportThresholds;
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
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only ValidationException is turned into false. Any other runtime exception from validate
		// propagates to the caller.
		try {
			validate();
		}
		catch (final ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown
	 *             during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according
	 *             to the schema
	 */
	public void marshal(final Writer out)
			throws MarshalException, ValidationException {
		// Castor writes the object through its descriptor. ValidationException is raised when the
		// object breaks the schema rules.
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according
	 *             to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown
	 *             during marshaling
	 */
	public void marshal(final ContentHandler handler) throws IOException,
			MarshalException, ValidationException {
		// Same rules as the Writer form, but the output goes as SAX events to the handler.
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'coldStartDataExportRelativeStartTime'.
	 * 
	 * @param coldStartDataExportRelativeStartTime
	 *            the value of field
	 *            'ColdStartDataExportRelativeStartTime'.
	 */
	public void setColdStartDataExportRelativeStartTime(final RelativeTimeComplexType coldStartDataExportRelativeStartTime) {
		// Stored by reference, so later changes to the passed object show through this getter.
		this._coldStartDataExportRelativeStartTime = coldStartDataExportRelativeStartTime;
	}

	/**
	 * Sets the value of field
	 * 'convertAnnotationEnumerationPropertyValuesToLabels'.
	 * 
	 * @param convertAnnotationEnumerationPropertyValuesToLabels
	 *            the value of field
	 *            'convertAnnotationEnumerationPropertyValuesToLabels'.
	 */
	public void setConvertAnnotationEnumerationPropertyValuesToLabels(final boolean convertAnnotationEnumerationPropertyValuesToLabels) {
		this._convertAnnotationEnumerationPropertyValuesToLabels = convertAnnotationEnumerationPropertyValuesToLabels;
		// The flag is set even when the value is false, which keeps an explicit false distinct
		// from unset.
		this._has_convertAnnotationEnumerationPropertyValuesToLabels = true;
	}

	/**
	 * Sets the value of field 'convertDatum'.
	 * 
	 * @param convertDatum
	 *            the value of field 'ConvertDatum'.
	 */
	public void setConvertDatum(final boolean convertDatum) {
		this._convertDatum = convertDatum;
		this._has_convertDatum = true;
	}

	/**
	 * Sets the value of field 'convertValuesToEnumerationLabels'.
	 * 
	 * @param convertValuesToEnumerationLabels
	 *            the value of field
	 *            'ConvertValuesToEnumerationLabels'.
	 */
	public void setConvertValuesToEnumerationLabels(final boolean convertValuesToEnumerationLabels) {
		this._convertValuesToEnumerationLabels = convertValuesToEnumerationLabels;
		this._has_convertValuesToEnumerationLabels = true;
	}

	/**
	 * Sets the value of field 'creationTime'.
	 * 
	 * @param creationTime
	 *            the value of field 'CreationTime'.
	 */
	public void setCreationTime(final CreationTimeEnumStringType creationTime) {
		// Null is accepted and means creationTime is absent.
		this._creationTime = creationTime;
	}

	/**
	 * Sets the value of field 'dateTimePattern'.
	 * 
	 * @param dateTimePattern
	 *            the value of field 'DateTimePattern'.
	 */
	public void setDateTimePattern(final String dateTimePattern) {
		this._dateTimePattern = dateTimePattern;
	}

	/**
	 * Sets the value of field 'description'.
	 * 
	 * @param description
	 *            the value of field 'Description'.
	 */
	public void setDescription(final String description) {
		this._description = description;
	}

	/**
	 * Sets the value of field 'ensembleMemberFormat'.
	 * 
	 * @param ensembleMemberFormat
	 *            the value of field 'EnsembleMemberFormat'.
	 */
	public void setEnsembleMemberFormat(final EnsembleMemberFormatEnumStringType ensembleMemberFormat) {
		// Null is accepted and replaces the "index" default. Nothing in this class restores the
		// default afterwards.
		this._ensembleMemberFormat = ensembleMemberFormat;
	}

	/**
	 * Sets the value of field 'exclusiveFlagSourceColumn'.
	 * 
	 * @param exclusiveFlagSourceColumn
	 *            the value of field 'ExclusiveFlagSourceColumn'.
	 */
	public void setExclusiveFlagSourceColumn(final boolean exclusiveFlagSourceColumn) {
		this._exclusiveFlagSourceColumn = exclusiveFlagSourceColumn;
		this._has_exclusiveFlagSourceColumn = true;
	}

	/**
	 * Sets the value of field 'exportChangesChoice'.
	 * 
	 * @param exportChangesChoice
	 *            the value of field 'ExportChangesChoice'.
	 */
	public void setExportChangesChoice(final ExportChangesChoice exportChangesChoice) {
		// Stored by reference. Null means the export-changes choice is absent.
		this._exportChangesChoice = exportChangesChoice;
	}

	/**
	 * Sets the value of field 'exportLastValue'.
	 * 
	 * @param exportLastValue
	 *            the value of field 'ExportLastValue'.
	 */
	public void setExportLastValue(final boolean exportLastValue) {
		this._exportLastValue = exportLastValue;
		// Setting false still marks exportLastValue as present.
		this._has_exportLastValue = true;
	}

	/**
	 * Sets the value of field 'exportThresholds'.
	 * 
	 * @param exportThresholds
	 *            the value of field 'ExportThresholds'.
	 */
	public void setExportThresholds(final boolean exportThresholds) {
		this._exportThresholds = exportThresholds;
		this._has_exportThresholds = true;
	}

	/**
	 * Sets the value of field 'exportTimeZone'.
	 * 
	 * @param exportTimeZone
	 *            the value of field 'ExportTimeZone'.
	 */
	public void setExportTimeZone(final TimeZoneComplexType exportTimeZone) {
		// Null means no export time zone is given. No default is applied here.
		this._exportTimeZone = exportTimeZone;
	}

	/**
	 * Sets the value of field 'exportedFlagSource'.
	 * 
	 * @param exportedFlagSource
	 *            the value of field 'ExportedFlagSource'.
	 */
	public void setExportedFlagSource(final String exportedFlagSource) {
		this._exportedFlagSource = exportedFlagSource;
	}

	/**
	 * Sets the value of field 'externalForecastTimeId'.
	 * 
	 * @param externalForecastTimeId
	 *            the value of field 'ExternalForecastTimeId'.
	 */
	public void setExternalForecastTimeId(final String externalForecastTimeId) {
		this._externalForecastTimeId = externalForecastTimeId;
	}

	/**
	 * Sets the value of field 'externalLocationNameFunction'.
	 * 
	 * @param externalLocationNameFunction
	 *            the value of field 'ExternalLocationNameFunction'.
	 */
	public void setExternalLocationNameFunction(final String externalLocationNameFunction) {
		this._externalLocationNameFunction = externalLocationNameFunction;
	}

	/**
	 * Sets the value of field 'flagConversionsId'.
	 * 
	 * @param flagConversionsId
	 *            the value of field 'FlagConversionsId'.
	 */
	public void setFlagConversionsId(final String flagConversionsId) {
		this._flagConversionsId = flagConversionsId;
	}

	/**
	 * Sets the value of field 'flagSourceColumnFilter'.
	 * 
	 * @param flagSourceColumnFilter
	 *            the value of field 'FlagSourceColumnFilter'.
	 */
	public void setFlagSourceColumnFilter(final String flagSourceColumnFilter) {
		this._flagSourceColumnFilter = flagSourceColumnFilter;
	}

	/**
	 * Sets the value of field 'forecastSelectionPeriod'.
	 * 
	 * @param forecastSelectionPeriod
	 *            the value of field 'ForecastSelectionPeriod'.
	 */
	public void setForecastSelectionPeriod(final RelativePeriodComplexType forecastSelectionPeriod) {
		this._forecastSelectionPeriod = forecastSelectionPeriod;
	}

	/**
	 * Sets the value of field 'geoDatum'.
	 * 
	 * @param geoDatum
	 *            the value of field 'GeoDatum'.
	 */
	public void setGeoDatum(final String geoDatum) {
		this._geoDatum = geoDatum;
	}

	/**
	 * Sets the value of field 'idMapId'.
	 * 
	 * @param idMapId
	 *            the value of field 'IdMapId'.
	 */
	public void setIdMapId(final String idMapId) {
		this._idMapId = idMapId;
	}

	/**
	 * Sets the value of field 'omitMissingValues'.
	 * 
	 * @param omitMissingValues
	 *            the value of field 'OmitMissingValues'.
	 */
	public void setOmitMissingValues(final boolean omitMissingValues) {
		this._omitMissingValues = omitMissingValues;
		// Setting false still marks omitMissingValues as present, unlike a bare field default.
		this._has_omitMissingValues = true;
	}

	/**
	 * Sets the value of field 'precision'.
	 * 
	 * @param precision
	 *            the value of field 'Precision'.
	 */
	public void setPrecision(final String precision) {
		this._precision = precision;
	}

	/**
	 * Sets the value of field 'table'.
	 * 
	 * @param table
	 *            the value of field 'Table'.
	 */
	public void setTable(final TableMetadataComplexType table) {
		this._table = table;
	}

	/**
	 * Sets the value of field 'timeSeriesExportGeneralComplexTypeChoice'.
	 * 
	 * @param timeSeriesExportGeneralComplexTypeChoice
	 *            the value of field
	 *            'TimeSeriesExportGeneralComplexTypeChoice'.
	 */
	public void setTimeSeriesExportGeneralComplexTypeChoice(final TimeSeriesExportGeneralComplexTypeChoice timeSeriesExportGeneralComplexTypeChoice) {
		this._timeSeriesExportGeneralComplexTypeChoice = timeSeriesExportGeneralComplexTypeChoice;
	}

	/**
	 * Sets the value of field 'timeSeriesExportGeneralComplexTypeChoice2'.
	 * 
	 * @param timeSeriesExportGeneralComplexTypeChoice2
	 *            the value of field
	 *            'TimeSeriesExportGeneralComplexTypeChoice2'.
	 */
	public void setTimeSeriesExportGeneralComplexTypeChoice2(
			final TimeSeriesExportGeneralComplexTypeChoice2 timeSeriesExportGeneralComplexTypeChoice2) {
		this._timeSeriesExportGeneralComplexTypeChoice2 = timeSeriesExportGeneralComplexTypeChoice2;
	}

	/**
	 * Sets the value of field
	 * 'timeSeriesExportGeneralComplexTypeChoice3'.
	 * 
	 * @param timeSeriesExportGeneralComplexTypeChoice3
	 *            the value of field
	 *            'TimeSeriesExportGeneralComplexTypeChoice3'.
	 */
	public void setTimeSeriesExportGeneralComplexTypeChoice3(
			final TimeSeriesExportGeneralComplexTypeChoice3 timeSeriesExportGeneralComplexTypeChoice3) {
		this._timeSeriesExportGeneralComplexTypeChoice3 = timeSeriesExportGeneralComplexTypeChoice3;
	}

	/**
	 * Sets the value of field
	 * 'timeSeriesExportGeneralComplexTypeChoice4'.
	 * 
	 * @param timeSeriesExportGeneralComplexTypeChoice4
	 *            the value of field
	 *            'TimeSeriesExportGeneralComplexTypeChoice4'.
	 */
	public void setTimeSeriesExportGeneralComplexTypeChoice4(
			final TimeSeriesExportGeneralComplexTypeChoice4 timeSeriesExportGeneralComplexTypeChoice4) {
		this._timeSeriesExportGeneralComplexTypeChoice4 = timeSeriesExportGeneralComplexTypeChoice4;
	}

	/**
	 * Sets the value of field 'timeSeriesExportGeneralComplexTypeSequence'.
	 * 
	 * @param timeSeriesExportGeneralComplexTypeSequence
	 *            the value of field
	 *            'TimeSeriesExportGeneralComplexTypeSequence'.
	 */
	public void setTimeSeriesExportGeneralComplexTypeSequence(
			final TimeSeriesExportGeneralComplexTypeSequence timeSeriesExportGeneralComplexTypeSequence) {
		this._timeSeriesExportGeneralComplexTypeSequence = timeSeriesExportGeneralComplexTypeSequence;
	}

	/**
	 * Sets the value of field
	 * 'timeSeriesExportGeneralComplexTypeSequence2'.
	 * 
	 * @param timeSeriesExportGeneralComplexTypeSequence2
	 *            the value of field
	 *            'TimeSeriesExportGeneralComplexTypeSequence2'.
	 */
	public void setTimeSeriesExportGeneralComplexTypeSequence2(
			final TimeSeriesExportGeneralComplexTypeSequence2 timeSeriesExportGeneralComplexTypeSequence2) {
		this._timeSeriesExportGeneralComplexTypeSequence2 = timeSeriesExportGeneralComplexTypeSequence2;
	}

	/**
	 * Sets the value of field 'unitConversionsId'.
	 * 
	 * @param unitConversionsId
	 *            the value of field 'UnitConversionsId'.
	 */
	public void setUnitConversionsId(final String unitConversionsId) {
		this._unitConversionsId = unitConversionsId;
	}

	/**
	 * Method unmarshalTimeSeriesExportGeneralComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown
	 *             during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according
	 *             to the schema
	 * @return the unmarshaled TimeSeriesExportGeneralComplexType
	 */
	public static TimeSeriesExportGeneralComplexType unmarshalTimeSeriesExportGeneralComplexType(final Reader reader)
			throws MarshalException, ValidationException {
		// The cast assumes the XML root maps to this class. Any other root throws
		// ClassCastException.
		return (TimeSeriesExportGeneralComplexType) Unmarshaller.unmarshal(TimeSeriesExportGeneralComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according
	 *             to the schema
	 */
	public void validate() throws ValidationException {
		// A new Validator on each call keeps no state between runs. It checks this object against
		// the rules in its descriptor.
		final Validator validator = new Validator();
		validator.validate(this);
	}

    /**
     * @return File name specification for the export file(s).
     */
    public ExportFileNameComplexType getExportFileName() {
        // the descriptor reads folder, file name and validate into the sequence of the second choice
        if (this._exportFileName == null && getTimeSeriesExportGeneralComplexTypeChoice2() != null && getTimeSeriesExportGeneralComplexTypeChoice2().getTimeSeriesExportGeneralComplexTypeChoice2Sequence() != null) return getTimeSeriesExportGeneralComplexTypeChoice2().getTimeSeriesExportGeneralComplexTypeChoice2Sequence().getExportFileName();
        return this._exportFileName;
    }

    /**
     * @return Sub-folder path for storing the export files.
     */
    public java.lang.String getFolder() {
        if (this._folder == null && getTimeSeriesExportGeneralComplexTypeChoice2() != null && getTimeSeriesExportGeneralComplexTypeChoice2().getTimeSeriesExportGeneralComplexTypeChoice2Sequence() != null && getTimeSeriesExportGeneralComplexTypeChoice2().getTimeSeriesExportGeneralComplexTypeChoice2Sequence().getFolder() != null) return getTimeSeriesExportGeneralComplexTypeChoice2().getTimeSeriesExportGeneralComplexTypeChoice2Sequence().getFolder().toString();
        return this._folder;
    }

    /**
     * @return Indication whether the export may be performed with
     *         validation.
     */
    public boolean getValidate() {
        // Returns false both when the value was never set and when it was set to false.
        // hasValidate separates the two.
        if (!this._has_validate && getTimeSeriesExportGeneralComplexTypeChoice2() != null && getTimeSeriesExportGeneralComplexTypeChoice2().getTimeSeriesExportGeneralComplexTypeChoice2Sequence() != null && getTimeSeriesExportGeneralComplexTypeChoice2().getTimeSeriesExportGeneralComplexTypeChoice2Sequence().hasValidate()) return getTimeSeriesExportGeneralComplexTypeChoice2().getTimeSeriesExportGeneralComplexTypeChoice2Sequence().getValidate();
        return this._validate;
    }

    /**
     * Method hasValidate
     */
    public boolean hasValidate() {
        return this._has_validate || (getTimeSeriesExportGeneralComplexTypeChoice2() != null && getTimeSeriesExportGeneralComplexTypeChoice2().getTimeSeriesExportGeneralComplexTypeChoice2Sequence() != null && getTimeSeriesExportGeneralComplexTypeChoice2().getTimeSeriesExportGeneralComplexTypeChoice2Sequence().hasValidate());
    }


    public ExportManualChangesComplexType getExportManualChanges() {
        return this._exportManualChanges;
    }


    public void setExportManualChanges(final ExportManualChangesComplexType exportManualChanges) {
        this._exportManualChanges = exportManualChanges;
    }

}
