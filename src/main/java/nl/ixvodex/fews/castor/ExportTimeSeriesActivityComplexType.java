/*
 * Configures one time-series export as a bean for Castor XML binding: a description, an export
 * file, an ensemble member format, an optional forecast selection period, a list of time-series
 * set groups and nine boolean options. Each boolean option has a companion presence flag, set to
 * true by its setter and back to false by its delete method, so an option left unset can be told
 * apart from one set to false. The ensemble member format defaults to the value named "index", and
 * the time-series set list starts empty and is never replaced. The marshal overloads and the
 * static unmarshal method convert to and from XML, and validate checks the object with Castor's
 * Validator.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

public class ExportTimeSeriesActivityComplexType implements java.io.Serializable {
	private java.lang.String _description;
	private java.lang.String _exportFile;
	/**
	 * Options from here on come in value and presence pairs; the value alone cannot show whether
	 * it was ever set, because it reads false either way.
	 */
	private boolean _exportBinFile = false;
	private boolean _has_exportBinFile;
	private boolean _ignoreRunPeriod = false;
	private boolean _has_ignoreRunPeriod;
	private boolean _includeThresholds = false;
	private boolean _has_includeThresholds;
	private boolean _allowLocationSelection = false;
	private boolean _has_allowLocationSelection;
	/**
	 * Default set at field initialisation and again in the constructor through
	 * setEnsembleMemberFormat, so a new object reports the value for "index" before any XML is
	 * read.
	 */
	private nl.ixvodex.fews.castor.types.EnsembleMemberFormatValueTypeEnumStringType _ensembleMemberFormat = nl.ixvodex.fews.castor.types.EnsembleMemberFormatValueTypeEnumStringType
			.valueOf("index");
	/**
	 * Raw ArrayList of TimeSeriesSetsWithConstraintsComplexType; the getters cast elements back to
	 * that type.
	 */
	private java.util.ArrayList _timeSeriesSetsList;
	/**
	 * No initializer, so this and the later option values start as false, the Java default, the
	 * same as the explicitly initialised ones above.
	 */
	private boolean _omitMissingValues;
	private boolean _has_omitMissingValues;
	private boolean _omitEmptyTimeSeries;
	private boolean _has_omitEmptyTimeSeries;
	private boolean _omitEmptyFiles;
	private boolean _has_omitEmptyFiles;
	/**
	 * Null when no period was given; object fields have no presence flag, so null plays that part.
	 */
	private nl.ixvodex.fews.castor.RelativePeriodComplexType _forecastSelectionPeriod;
	private boolean _checkMissing;
	private boolean _has_checkMissing;
	private boolean _ignoreNonExistingLocationSets;
	private boolean _has_ignoreNonExistingLocationSets;

	public ExportTimeSeriesActivityComplexType() {
		super();
		// Goes through the setter, which only stores the reference, so the result matches the
		// field initializer.
		setEnsembleMemberFormat(nl.ixvodex.fews.castor.types.EnsembleMemberFormatValueTypeEnumStringType.valueOf("index"));
		_timeSeriesSetsList = new ArrayList();
	}

	public void addTimeSeriesSets(
			nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType vTimeSeriesSets)
			throws java.lang.IndexOutOfBoundsException {
		_timeSeriesSetsList.add(vTimeSeriesSets);
	}

	/**
	 * Inserts at index and shifts later groups one place right; index may run from 0 to the
	 * current size.
	 */
	public void addTimeSeriesSets(int index,
			nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType vTimeSeriesSets)
			throws java.lang.IndexOutOfBoundsException {
		_timeSeriesSetsList.add(index, vTimeSeriesSets);
	}

	public void clearTimeSeriesSets() {
		_timeSeriesSetsList.clear();
	}

	/**
	 * Like every delete method here, clears only the presence flag and leaves the stored boolean
	 * as it was.
	 */
	public void deleteAllowLocationSelection() {
		this._has_allowLocationSelection = false;
	}

	public void deleteCheckMissing() {
		this._has_checkMissing = false;
	}

	public void deleteExportBinFile() {
		this._has_exportBinFile = false;
	}

	public void deleteIgnoreNonExistingLocationSets() {
		this._has_ignoreNonExistingLocationSets = false;
	}

	public void deleteIgnoreRunPeriod() {
		this._has_ignoreRunPeriod = false;
	}

	public void deleteIncludeThresholds() {
		this._has_includeThresholds = false;
	}

	public void deleteOmitEmptyFiles() {
		this._has_omitEmptyFiles = false;
	}

	public void deleteOmitEmptyTimeSeries() {
		this._has_omitEmptyTimeSeries = false;
	}

	public void deleteOmitMissingValues() {
		this._has_omitMissingValues = false;
	}

	/**
	 * Wraps a live iterator; changing the list while enumerating makes it throw
	 * ConcurrentModificationException.
	 */
	public java.util.Enumeration enumerateTimeSeriesSets() {
		return new org.exolab.castor.util.IteratorEnumeration(_timeSeriesSetsList.iterator());
	}

	public boolean getAllowLocationSelection() {
		return this._allowLocationSelection;
	}

	public boolean getCheckMissing() {
		return this._checkMissing;
	}

	public java.lang.String getDescription() {
		return this._description;
	}

	public nl.ixvodex.fews.castor.types.EnsembleMemberFormatValueTypeEnumStringType getEnsembleMemberFormat() {
		return this._ensembleMemberFormat;
	}

	public boolean getExportBinFile() {
		return this._exportBinFile;
	}

	public java.lang.String getExportFile() {
		return this._exportFile;
	}

	public nl.ixvodex.fews.castor.RelativePeriodComplexType getForecastSelectionPeriod() {
		return this._forecastSelectionPeriod;
	}

	public boolean getIgnoreNonExistingLocationSets() {
		return this._ignoreNonExistingLocationSets;
	}

	public boolean getIgnoreRunPeriod() {
		return this._ignoreRunPeriod;
	}

	public boolean getIncludeThresholds() {
		return this._includeThresholds;
	}

	public boolean getOmitEmptyFiles() {
		return this._omitEmptyFiles;
	}

	public boolean getOmitEmptyTimeSeries() {
		return this._omitEmptyTimeSeries;
	}

	public boolean getOmitMissingValues() {
		return this._omitMissingValues;
	}

	/**
	 * Negative indexes are rejected here; other indexes past the end still fail through
	 * ArrayList.get.
	 */
	public nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType getTimeSeriesSets(int index)
			throws java.lang.IndexOutOfBoundsException {
		if (index < 0 || index > _timeSeriesSetsList.size()) {
			throw new IndexOutOfBoundsException();
		}
		return (nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType) _timeSeriesSetsList.get(index);
	}

	/**
	 * Copies the list into a new array sized to the current count, so changes to the array do not
	 * reach the list; the group objects themselves are shared.
	 */
	public nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType[] getTimeSeriesSets() {
		int size = _timeSeriesSetsList.size();
		nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType[] mArray = new nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType) _timeSeriesSetsList
					.get(index);
		}
		return mArray;
	}

	public int getTimeSeriesSetsCount() {
		return _timeSeriesSetsList.size();
	}

	public boolean hasAllowLocationSelection() {
		return this._has_allowLocationSelection;
	}

	public boolean hasCheckMissing() {
		return this._has_checkMissing;
	}

	public boolean hasExportBinFile() {
		return this._has_exportBinFile;
	}

	public boolean hasIgnoreNonExistingLocationSets() {
		return this._has_ignoreNonExistingLocationSets;
	}

	public boolean hasIgnoreRunPeriod() {
		return this._has_ignoreRunPeriod;
	}

	public boolean hasIncludeThresholds() {
		return this._has_includeThresholds;
	}

	public boolean hasOmitEmptyFiles() {
		return this._has_omitEmptyFiles;
	}

	public boolean hasOmitEmptyTimeSeries() {
		return this._has_omitEmptyTimeSeries;
	}

	public boolean hasOmitMissingValues() {
		return this._has_omitMissingValues;
	}

	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Removes the first group equal to the argument, by equals, and returns whether one was found.
	 */
	public boolean removeTimeSeriesSets(
			nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType vTimeSeriesSets) {
		boolean removed = _timeSeriesSetsList.remove(vTimeSeriesSets);
		return removed;
	}

	/**
	 * As with each boolean setter, storing the value also marks it present, so the matching has
	 * method returns true even when the value is false.
	 */
	public void setAllowLocationSelection(boolean allowLocationSelection) {
		this._allowLocationSelection = allowLocationSelection;
		this._has_allowLocationSelection = true;
	}

	public void setCheckMissing(boolean checkMissing) {
		this._checkMissing = checkMissing;
		this._has_checkMissing = true;
	}

	public void setDescription(java.lang.String description) {
		this._description = description;
	}

	/**
	 * Unlike the boolean options this has no presence flag; passing null removes the default.
	 */
	public void setEnsembleMemberFormat(
			nl.ixvodex.fews.castor.types.EnsembleMemberFormatValueTypeEnumStringType ensembleMemberFormat) {
		this._ensembleMemberFormat = ensembleMemberFormat;
	}

	public void setExportBinFile(boolean exportBinFile) {
		this._exportBinFile = exportBinFile;
		this._has_exportBinFile = true;
	}

	public void setExportFile(java.lang.String exportFile) {
		this._exportFile = exportFile;
	}

	public void setForecastSelectionPeriod(
			nl.ixvodex.fews.castor.RelativePeriodComplexType forecastSelectionPeriod) {
		this._forecastSelectionPeriod = forecastSelectionPeriod;
	}

	public void setIgnoreNonExistingLocationSets(boolean ignoreNonExistingLocationSets) {
		this._ignoreNonExistingLocationSets = ignoreNonExistingLocationSets;
		this._has_ignoreNonExistingLocationSets = true;
	}

	public void setIgnoreRunPeriod(boolean ignoreRunPeriod) {
		this._ignoreRunPeriod = ignoreRunPeriod;
		this._has_ignoreRunPeriod = true;
	}

	public void setIncludeThresholds(boolean includeThresholds) {
		this._includeThresholds = includeThresholds;
		this._has_includeThresholds = true;
	}

	public void setOmitEmptyFiles(boolean omitEmptyFiles) {
		this._omitEmptyFiles = omitEmptyFiles;
		this._has_omitEmptyFiles = true;
	}

	public void setOmitEmptyTimeSeries(boolean omitEmptyTimeSeries) {
		this._omitEmptyTimeSeries = omitEmptyTimeSeries;
		this._has_omitEmptyTimeSeries = true;
	}

	public void setOmitMissingValues(boolean omitMissingValues) {
		this._omitMissingValues = omitMissingValues;
		this._has_omitMissingValues = true;
	}

	/**
	 * Replaces the group at index in place; the list size stays the same.
	 */
	public void setTimeSeriesSets(int index,
			nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType vTimeSeriesSets)
			throws java.lang.IndexOutOfBoundsException {
		if (index < 0 || index > _timeSeriesSetsList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_timeSeriesSetsList.set(index, vTimeSeriesSets);
	}

	/**
	 * Clears the list before copying, so a null array throws NullPointerException after the old
	 * groups are gone; an empty array leaves the list empty.
	 */
	public void setTimeSeriesSets(
			nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType[] vTimeSeriesSetsArray) {
		_timeSeriesSetsList.clear();
		for (int i = 0; i < vTimeSeriesSetsArray.length; i++) {
			_timeSeriesSetsList.add(vTimeSeriesSetsArray[i]);
		}
	}

	public static nl.ixvodex.fews.castor.ExportTimeSeriesActivityComplexType unmarshalExportTimeSeriesActivityComplexType(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.ExportTimeSeriesActivityComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.ExportTimeSeriesActivityComplexType.class, reader);
	}

	/**
	 * Creates a new Validator on each call; isValid relies on this method throwing to report
	 * false.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}
