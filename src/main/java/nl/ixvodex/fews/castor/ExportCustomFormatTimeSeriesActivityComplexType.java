package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class ExportCustomFormatTimeSeriesActivityComplexType.
 * 
 */
public class ExportCustomFormatTimeSeriesActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Description of the export activity.
     */
    private java.lang.String _description;

    /**
     * ExportFile for exported data.
     */
    private java.lang.String _exportFile;

    /**
     * Alternative serializer class.
     */
    private java.lang.String _serializerClassName;

    /**
     * Bin dir.
     */
    private java.lang.String _binDir;

    /**
     * Define a module dataset name to be used
     */
    private java.lang.String _moduleDataSetName;

    /**
     * Ignore the run period in the time series that will be exported.
     */
    private boolean _ignoreRunPeriod = false;

    /**
     * keeps track of state for field: _ignoreRunPeriod
     */
    private boolean _has_ignoreRunPeriod;

    /**
     * No schema text is given for this flag. It defaults to false, and _has_allowLocationSelection
     * records whether it was set explicitly, so an explicit false can be told apart from an absent
     * value.
     */
    private boolean _allowLocationSelection = false;

    /**
     * keeps track of state for field: _allowLocationSelection
     */
    private boolean _has_allowLocationSelection;

    /**
     * List of time series sets to be included in this activity
     */
    private java.util.ArrayList _timeSeriesSetsList;

    /**
     * If true, missing values will not be exported. By default false.
     * 
     */
    private boolean _omitMissingValues;

    /**
     * keeps track of state for field: _omitMissingValues
     */
    private boolean _has_omitMissingValues;

    /**
     * If true, time series with all missing values will not be
     * exported. By default false.
     * 
     */
    private boolean _omitEmptyTimeSeries;

    /**
     * keeps track of state for field: _omitEmptyTimeSeries
     */
    private boolean _has_omitEmptyTimeSeries;

    /**
     * If true, exports not containing any time series will not be
     * created. By default false.
     * 
     */
    private boolean _omitEmptyFiles;

    /**
     * keeps track of state for field: _omitEmptyFiles
     */
    private boolean _has_omitEmptyFiles;

    /**
     * Relative period of which forecasting timeseries will be selected for
     * exporting.
     * 
     */
    private RelativePeriodComplexType _forecastSelectionPeriod;

    /**
     * Defaults to false because it is a primitive. _has_checkMissing is the only way to tell an
     * explicit false from an unset field.
     */
    private boolean _checkMissing;

    /**
     * keeps track of state for field: _checkMissing
     */
    private boolean _has_checkMissing;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportCustomFormatTimeSeriesActivityComplexType() {
        // The list is created here, so the list methods and getters never meet a null list. An
        // empty activity still returns a zero-length array and a count of 0.
        super();
        // Resetting the values does not touch the _has_ flags, so every hasX() reports false until
        // its setter runs or a value is unmarshalled.
        this._ignoreRunPeriod = false;
        this._allowLocationSelection = false;
        this._timeSeriesSetsList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Adds a time series set at the end of the list.
     * 
     * @param vTimeSeriesSets
     */
    public void addTimeSeriesSets(
            final nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType vTimeSeriesSets)
    throws java.lang.IndexOutOfBoundsException {
        // The declared IndexOutOfBoundsException does not come from this append. Duplicates and
        // null are stored as given, and the list keeps insertion order.
        this._timeSeriesSetsList.add(vTimeSeriesSets);
    }

    /**
     * Inserts a time series set at the given index.
     * 
     * @param index
     * @param vTimeSeriesSets
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesSets(
            final int index,
            final nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType vTimeSeriesSets)
    throws java.lang.IndexOutOfBoundsException {
        // The index may range from 0 to size inclusive, where size appends. For example, with 2
        // sets, index 2 appends and index 3 throws from ArrayList.
        this._timeSeriesSetsList.add(index, vTimeSeriesSets);
    }

    /**
     * Method clearTimeSeriesSets.
     */
    public void clearTimeSeriesSets() {
        // The same list object is kept, so arrays returned earlier by getTimeSeriesSets() still
        // hold the old elements.
        this._timeSeriesSetsList.clear();
    }

    /**
     * Method deleteAllowLocationSelection.
     */
    public void deleteAllowLocationSelection() {
        // Only the presence flag is cleared. The stored value stays, so
        // getAllowLocationSelection() still returns the last value set while
        // hasAllowLocationSelection() is false.
        this._has_allowLocationSelection= false;
    }

    /**
     * Method deleteCheckMissing.
     */
    public void deleteCheckMissing() {
        // Clears presence only. getCheckMissing() keeps returning the last value set.
        this._has_checkMissing= false;
    }

    /**
     * Method deleteIgnoreRunPeriod.
     */
    public void deleteIgnoreRunPeriod() {
        // Clears presence only. getIgnoreRunPeriod() keeps returning the last value set.
        this._has_ignoreRunPeriod= false;
    }

    /**
     * Method deleteOmitEmptyFiles.
     */
    public void deleteOmitEmptyFiles() {
        // Clears presence only. getOmitEmptyFiles() keeps returning the last value set.
        this._has_omitEmptyFiles= false;
    }

    /**
     * Method deleteOmitEmptyTimeSeries.
     */
    public void deleteOmitEmptyTimeSeries() {
        // Clears presence only. getOmitEmptyTimeSeries() keeps returning the last value set.
        this._has_omitEmptyTimeSeries= false;
    }

    /**
     * Method deleteOmitMissingValues.
     */
    public void deleteOmitMissingValues() {
        // Clears presence only. getOmitMissingValues() keeps returning the last value set.
        this._has_omitMissingValues= false;
    }

    /**
     * Method enumerateTimeSeriesSets.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType
     * elements
     */
    public java.util.Enumeration enumerateTimeSeriesSets(
    ) {
        // This wraps a live iterator over the list. Adding or removing sets while enumerating
        // makes the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._timeSeriesSetsList.iterator());
    }

    /**
     * Returns the value of field 'allowLocationSelection'.
     * 
     * @return the value of field 'AllowLocationSelection'.
     */
    public boolean getAllowLocationSelection(
    ) {
        // Returns false both when never set and when set to false. Use hasAllowLocationSelection()
        // to tell the two apart.
        return this._allowLocationSelection;
    }

    /**
     * Returns the value of field 'binDir'.
     * 
     * @return the value of field 'BinDir'.
     */
    public java.lang.String getBinDir(
    ) {
        return this._binDir;
    }

    /**
     * Returns the value of field 'checkMissing'.
     * 
     * @return the value of field 'CheckMissing'.
     */
    public boolean getCheckMissing(
    ) {
        // Returns false when the field was never set. Check hasCheckMissing() first if an explicit
        // value matters.
        return this._checkMissing;
    }

    /**
     * Returns the value of field 'description'. The field
     * 'description' has the following description: Description
     * of the export activity.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'exportFile'. The field
     * 'exportFile' has the following description: ExportFile for
     * exported data.
     * 
     * @return the value of field 'ExportFile'.
     */
    public java.lang.String getExportFile(
    ) {
        return this._exportFile;
    }

    /**
     * Returns the value of field 'forecastSelectionPeriod'. The
     * field 'forecastSelectionPeriod' has the following
     * description: Relative period of which forecasting
     * timeseries will be selected for exporting.
     * 
     * @return the value of field 'ForecastSelectionPeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getForecastSelectionPeriod(
    ) {
        return this._forecastSelectionPeriod;
    }

    /**
     * Returns the value of field 'ignoreRunPeriod'. The field
     * 'ignoreRunPeriod' has the following description: Ignore
     * the run period in the time series that will be exported.
     * 
     * 
     * @return the value of field 'IgnoreRunPeriod'.
     */
    public boolean getIgnoreRunPeriod(
    ) {
        return this._ignoreRunPeriod;
    }

    /**
     * Returns the value of field 'moduleDataSetName'. The field
     * 'moduleDataSetName' has the following description: Define
     * a module dataset name to be used
     * 
     * @return the value of field 'ModuleDataSetName'.
     */
    public java.lang.String getModuleDataSetName(
    ) {
        return this._moduleDataSetName;
    }

    /**
     * Returns the value of field 'omitEmptyFiles'. The field
     * 'omitEmptyFiles' has the following description: If true,
     * exports not containing any time series will not be
     * created. By default false.
     * 
     * 
     * @return the value of field 'OmitEmptyFiles'.
     */
    public boolean getOmitEmptyFiles(
    ) {
        return this._omitEmptyFiles;
    }

    /**
     * Returns the value of field 'omitEmptyTimeSeries'. The field
     * 'omitEmptyTimeSeries' has the following description:
     * If true, time series with all missing values will not be
     * exported. By default false.
     * 
     * 
     * @return the value of field 'OmitEmptyTimeSeries'.
     */
    public boolean getOmitEmptyTimeSeries(
    ) {
        return this._omitEmptyTimeSeries;
    }

    /**
     * Returns the value of field 'omitMissingValues'. The field
     * 'omitMissingValues' has the following description:
     * If true, missing values will not be exported. By default
     * false.
     * 
     * 
     * @return the value of field 'OmitMissingValues'.
     */
    public boolean getOmitMissingValues(
    ) {
        return this._omitMissingValues;
    }

    /**
     * Returns the value of field 'serializerClassName'. The field
     * 'serializerClassName' has the following description:
     * Alternative serializer class.
     * 
     * @return the value of field 'SerializerClassName'.
     */
    public java.lang.String getSerializerClassName(
    ) {
        return this._serializerClassName;
    }

    /**
     * Returns the value of field 'timeSeriesSets'. The field
     * 'timeSeriesSets' has the following description: List of
     * time series sets to be included in this activity
     * 
     * @param index
     * @return the value of field 'TimeSeriesSets'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType getTimeSeriesSets(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._timeSeriesSetsList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds only while every element came in through the typed add and set methods,
        // because the backing list is raw.
        return (nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType) _timeSeriesSetsList.get(index);
    }

    /**
     * Returns the value of field 'timeSeriesSets'. The field
     * 'timeSeriesSets' has the following description: List of
     * time series sets to be included in this activity
     * 
     * @return the value of field 'TimeSeriesSets'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType[] getTimeSeriesSets(
    ) {
        // A zero-length array lets toArray allocate a new array of the right runtime type. For
        // example, 3 sets give a new array of length 3, and an empty list gives length 0, never
        // null.
        final nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType[0];
        // The array is new, so reordering or nulling its slots does not change the list. The
        // elements themselves are shared.
        return (nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType[]) this._timeSeriesSetsList.toArray(array);
    }

    /**
     * Method getTimeSeriesSetsCount.
     * 
     * @return the size of this collection
     */
    public int getTimeSeriesSetsCount(
    ) {
        return this._timeSeriesSetsList.size();
    }

    /**
     * Method hasAllowLocationSelection.
     * 
     * @return true if AllowLocationSelection has been set
     */
    public boolean hasAllowLocationSelection(
    ) {
        return this._has_allowLocationSelection;
    }

    /**
     * Method hasCheckMissing.
     * 
     * @return true if CheckMissing has been set
     */
    public boolean hasCheckMissing(
    ) {
        return this._has_checkMissing;
    }

    /**
     * Method hasIgnoreRunPeriod.
     * 
     * @return true if IgnoreRunPeriod has been set
     */
    public boolean hasIgnoreRunPeriod(
    ) {
        return this._has_ignoreRunPeriod;
    }

    /**
     * Method hasOmitEmptyFiles.
     * 
     * @return true if OmitEmptyFiles has been set
     */
    public boolean hasOmitEmptyFiles(
    ) {
        return this._has_omitEmptyFiles;
    }

    /**
     * Method hasOmitEmptyTimeSeries.
     * 
     * @return true if OmitEmptyTimeSeries has been set
     */
    public boolean hasOmitEmptyTimeSeries(
    ) {
        return this._has_omitEmptyTimeSeries;
    }

    /**
     * Method hasOmitMissingValues.
     * 
     * @return true if OmitMissingValues has been set
     */
    public boolean hasOmitMissingValues(
    ) {
        return this._has_omitMissingValues;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Any ValidationException becomes false and its message is dropped. Call validate()
        // directly to learn which rule failed.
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
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeTimeSeriesSets.
     * 
     * @param vTimeSeriesSets
     * @return true if the object was removed from the collection.
     */
    public boolean removeTimeSeriesSets(
            final nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType vTimeSeriesSets) {
        // Removes only the first element equal to the argument by equals(). Later duplicates stay,
        // and the method returns false when none matches.
        boolean removed = _timeSeriesSetsList.remove(vTimeSeriesSets);
        return removed;
    }

    /**
     * Sets the value of field 'allowLocationSelection'.
     * 
     * @param allowLocationSelection the value of field
     * 'allowLocationSelection'.
     */
    public void setAllowLocationSelection(
            final boolean allowLocationSelection) {
        this._allowLocationSelection = allowLocationSelection;
        // Every boolean setter also marks the field present. Setting false therefore makes
        // hasAllowLocationSelection() true even though the value equals the default.
        this._has_allowLocationSelection = true;
    }

    /**
     * Sets the value of field 'binDir'.
     * 
     * @param binDir the value of field 'binDir'.
     */
    public void setBinDir(
            final java.lang.String binDir) {
        // String fields have no presence flag, so null is the only "unset" state.
        this._binDir = binDir;
    }

    /**
     * Sets the value of field 'checkMissing'.
     * 
     * @param checkMissing the value of field 'checkMissing'.
     */
    public void setCheckMissing(
            final boolean checkMissing) {
        this._checkMissing = checkMissing;
        this._has_checkMissing = true;
    }

    /**
     * Sets the value of field 'description'. The field
     * 'description' has the following description: Description
     * of the export activity.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'exportFile'. The field
     * 'exportFile' has the following description: ExportFile for
     * exported data.
     * 
     * @param exportFile the value of field 'exportFile'.
     */
    public void setExportFile(
            final java.lang.String exportFile) {
        this._exportFile = exportFile;
    }

    /**
     * Sets the value of field 'forecastSelectionPeriod'. The
     * field 'forecastSelectionPeriod' has the following
     * description: Relative period of which forecasting
     * timeseries will be selected for exporting.
     * 
     * @param forecastSelectionPeriod the value of field
     * 'forecastSelectionPeriod'.
     */
    public void setForecastSelectionPeriod(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType forecastSelectionPeriod) {
        // Passing null clears the period. There is no separate presence flag.
        this._forecastSelectionPeriod = forecastSelectionPeriod;
    }

    /**
     * Sets the value of field 'ignoreRunPeriod'. The field
     * 'ignoreRunPeriod' has the following description: Ignore
     * the run period in the time series that will be exported.
     * 
     * 
     * @param ignoreRunPeriod the value of field 'ignoreRunPeriod'
     */
    public void setIgnoreRunPeriod(
            final boolean ignoreRunPeriod) {
        this._ignoreRunPeriod = ignoreRunPeriod;
        this._has_ignoreRunPeriod = true;
    }

    /**
     * Sets the value of field 'moduleDataSetName'. The field
     * 'moduleDataSetName' has the following description: Define
     * a module dataset name to be used
     * 
     * @param moduleDataSetName the value of field
     * 'moduleDataSetName'.
     */
    public void setModuleDataSetName(
            final java.lang.String moduleDataSetName) {
        this._moduleDataSetName = moduleDataSetName;
    }

    /**
     * Sets the value of field 'omitEmptyFiles'. The field
     * 'omitEmptyFiles' has the following description:
     * If true, exports not containing any time series will not
     * be created. By default false.
     * 
     * 
     * @param omitEmptyFiles the value of field 'omitEmptyFiles'.
     */
    public void setOmitEmptyFiles(
            final boolean omitEmptyFiles) {
        this._omitEmptyFiles = omitEmptyFiles;
        this._has_omitEmptyFiles = true;
    }

    /**
     * Sets the value of field 'omitEmptyTimeSeries'. The field
     * 'omitEmptyTimeSeries' has the following description:
     * If true, time series with all missing values will not be
     * exported. By default false.
     * 
     * 
     * @param omitEmptyTimeSeries the value of field
     * 'omitEmptyTimeSeries'.
     */
    public void setOmitEmptyTimeSeries(
            final boolean omitEmptyTimeSeries) {
        this._omitEmptyTimeSeries = omitEmptyTimeSeries;
        this._has_omitEmptyTimeSeries = true;
    }

    /**
     * Sets the value of field 'omitMissingValues'. The field
     * 'omitMissingValues' has the following description:
     * If true, missing values will not be exported. By default
     * false.
     * 
     * 
     * @param omitMissingValues the value of field
     * 'omitMissingValues'.
     */
    public void setOmitMissingValues(
            final boolean omitMissingValues) {
        this._omitMissingValues = omitMissingValues;
        this._has_omitMissingValues = true;
    }

    /**
     * Sets the value of field 'serializerClassName'. The field
     * 'serializerClassName' has the following description:
     * Alternative serializer class.
     * 
     * @param serializerClassName the value of field
     * 'serializerClassName'.
     */
    public void setSerializerClassName(
            final java.lang.String serializerClassName) {
        this._serializerClassName = serializerClassName;
    }

    /**
     * Replaces the time series set at the given index.
     * 
     * @param index
     * @param vTimeSeriesSets
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTimeSeriesSets(
            final int index,
            final nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType vTimeSeriesSets)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._timeSeriesSetsList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Replaces in place, so the list size does not change.
        this._timeSeriesSetsList.set(index, vTimeSeriesSets);
    }

    /**
     * Replaces all time series sets with the given ones.
     * 
     * @param vTimeSeriesSetsArray
     */
    public void setTimeSeriesSets(
            final nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType[] vTimeSeriesSetsArray) {
        //-- copy array
        _timeSeriesSetsList.clear();

        // The list is already cleared at this point. A null array then throws NullPointerException
        // at length and leaves the list empty, and null elements are added as given.
        for (int i = 0; i < vTimeSeriesSetsArray.length; i++) {
                // Elements are copied into the list, so later changes to the caller's array are
                // not reflected here.
                this._timeSeriesSetsList.add(vTimeSeriesSetsArray[i]);
        }
    }

    /**
     * Method unmarshalExportCustomFormatTimeSeriesActivityComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ExportCustomFormatTimeSeriesActivityComplexType
     */
    public static nl.ixvodex.fews.castor.ExportCustomFormatTimeSeriesActivityComplexType unmarshalExportCustomFormatTimeSeriesActivityComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class passed to the unmarshaller, which returns a new instance
        // built from the reader.
        return (nl.ixvodex.fews.castor.ExportCustomFormatTimeSeriesActivityComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ExportCustomFormatTimeSeriesActivityComplexType.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on every call, and the checks come from the Castor descriptor
        // registered for this class.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
