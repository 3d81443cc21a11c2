/*
 * Holds the settings of one export run: several string ids and names, a time-zone object, an
 * ordered list of time-series sets, and four primitive options (three booleans and one float).
 * Each primitive has a has-flag. Its setter raises the flag, its delete method lowers only the
 * flag, and its getter returns the stored value regardless. So an unset option and a stored false
 * or 0.0f can be told apart only through the has methods. The list is created in the constructor,
 * grows only through addTimeSeriesSet, and is copied out as an array by getTimeSeriesSet. Object
 * fields have no flags, and null there means absent.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExportRunComplexType.
 * 
 * Bound through ExportRunComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class ExportRunComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _folder.
     */
    private java.lang.String _folder;

    /**
     * Field _validate.
     */
    private boolean _validate;

    /**
     * keeps track of state for field: _validate
     */
    private boolean _has_validate;

    /**
     * Field _idMapId.
     */
    private java.lang.String _idMapId;

    /**
     * Field _unitConversionsId.
     */
    private java.lang.String _unitConversionsId;

    /**
     * Field _flagConversionsId.
     */
    private java.lang.String _flagConversionsId;

    /**
     * Field _exportMissingValues.
     */
    private boolean _exportMissingValues;

    /**
     * keeps track of state for field: _exportMissingValues
     */
    private boolean _has_exportMissingValues;

    /**
     * Field _exportEmptyHeaders.
     */
    private boolean _exportEmptyHeaders;

    /**
     * keeps track of state for field: _exportEmptyHeaders
     */
    private boolean _has_exportEmptyHeaders;

    /**
     * Field _timeSeriesSetList.
     */
    private java.util.ArrayList _timeSeriesSetList;

    /**
     * Field _exportFilePrefix.
     */
    private java.lang.String _exportFilePrefix;

    /**
     * Field _exportTimeZone.
     */
    private TimeZoneComplexType _exportTimeZone;

    /**
     * Field _exportMissingValue.
     */
    private float _exportMissingValue;

    /**
     * keeps track of state for field: _exportMissingValue
     */
    private boolean _has_exportMissingValue;

    /**
     * Field _temporaryFilePrefix.
     */
    private java.lang.String _temporaryFilePrefix;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportRunComplexType() {
        super();
        // Creating the list here keeps it non-null, so addTimeSeriesSet and getTimeSeriesSet never
        // need a null check.
        this._timeSeriesSetList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addTimeSeriesSet(final TimeSeriesSetComplexType vTimeSeriesSet) throws java.lang.IndexOutOfBoundsException {
        // Appends to the end, so the array order follows the order of the calls. Null and
        // duplicate entries are accepted.
        this._timeSeriesSetList.add(vTimeSeriesSet);
    }

    public void deleteExportEmptyHeaders() {
        this._has_exportEmptyHeaders= false;
    }

    /**
     * Clears the flag of the float exportMissingValue, not of the boolean exportMissingValues
     * handled by the next method. The stored float remains.
     */
    public void deleteExportMissingValue() {
        this._has_exportMissingValue= false;
    }

    /**
     * Clears only the flag of the boolean exportMissingValues, and getExportMissingValues keeps
     * returning the last value set.
     */
    public void deleteExportMissingValues() {
        this._has_exportMissingValues= false;
    }

    /**
     * After this, getValidate still returns the old value, while hasValidate returns false.
     */
    public void deleteValidate() {
        this._has_validate= false;
    }

    public boolean getExportEmptyHeaders() {
        return this._exportEmptyHeaders;
    }

    public java.lang.String getExportFilePrefix() {
        return this._exportFilePrefix;
    }

    /**
     * The float keeps its last value even after deleteExportMissingValue, and defaults to 0.0f, so
     * check hasExportMissingValue first.
     */
    public float getExportMissingValue() {
        return this._exportMissingValue;
    }

    public boolean getExportMissingValues() {
        return this._exportMissingValues;
    }

    public TimeZoneComplexType getExportTimeZone() {
        return this._exportTimeZone;
    }

    public java.lang.String getFlagConversionsId() {
        return this._flagConversionsId;
    }

    public java.lang.String getFolder() {
        return this._folder;
    }

    public java.lang.String getIdMapId() {
        return this._idMapId;
    }

    public java.lang.String getTemporaryFilePrefix() {
        return this._temporaryFilePrefix;
    }

    public TimeSeriesSetComplexType[] getTimeSeriesSet() {
        // The zero-length typed array makes toArray allocate a new array of the list's size. An
        // empty list gives an empty array, not null, and changing the array leaves the list
        // unchanged.
        TimeSeriesSetComplexType[] array = new TimeSeriesSetComplexType[0];
        return (TimeSeriesSetComplexType[]) this._timeSeriesSetList.toArray(array);
    }

    public java.lang.String getUnitConversionsId() {
        return this._unitConversionsId;
    }

    public boolean getValidate() {
        return this._validate;
    }

    public boolean hasExportEmptyHeaders() {
        return this._has_exportEmptyHeaders;
    }

    /**
     * This is the float's flag. For example, setExportMissingValue(-999f) makes this true while
     * hasExportMissingValues stays false until the boolean is set.
     */
    public boolean hasExportMissingValue() {
        return this._has_exportMissingValue;
    }

    public boolean hasExportMissingValues() {
        return this._has_exportMissingValues;
    }

    public boolean hasValidate() {
        return this._has_validate;
    }

    /**
     * Setting false still raises the flag, marking an explicit false rather than an unset value.
     */
    public void setExportEmptyHeaders(final boolean exportEmptyHeaders) {
        this._exportEmptyHeaders = exportEmptyHeaders;
        this._has_exportEmptyHeaders = true;
    }

    public void setExportFilePrefix(final java.lang.String exportFilePrefix) {
        this._exportFilePrefix = exportFilePrefix;
    }

    /**
     * Any float is stored as given, including NaN, and the flag is raised in every case.
     */
    public void setExportMissingValue(final float exportMissingValue) {
        this._exportMissingValue = exportMissingValue;
        this._has_exportMissingValue = true;
    }

    public void setExportMissingValues(final boolean exportMissingValues) {
        this._exportMissingValues = exportMissingValues;
        this._has_exportMissingValues = true;
    }

    public void setExportTimeZone(final TimeZoneComplexType exportTimeZone) {
        this._exportTimeZone = exportTimeZone;
    }

    public void setFlagConversionsId(final java.lang.String flagConversionsId) {
        this._flagConversionsId = flagConversionsId;
    }

    public void setFolder(final java.lang.String folder) {
        this._folder = folder;
    }

    public void setIdMapId(final java.lang.String idMapId) {
        this._idMapId = idMapId;
    }

    public void setTemporaryFilePrefix(final java.lang.String temporaryFilePrefix) {
        this._temporaryFilePrefix = temporaryFilePrefix;
    }

    public void setUnitConversionsId(final java.lang.String unitConversionsId) {
        this._unitConversionsId = unitConversionsId;
    }

    /**
     * The value is stored before the flag is raised. Both happen with no check, so repeated calls
     * just overwrite the value.
     */
    public void setValidate(final boolean validate) {
        this._validate = validate;
        this._has_validate = true;
    }

}
