package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Represents a tab with crossing counts
 * 
 */
public class ThresholdOverviewCrossingCountsTabComplexType implements java.io.Serializable {

	/**
	 * Raw list of RelativePeriodComplexType. The typed getters cast on read, so other types must
	 * not be added.
	 */
	private java.util.ArrayList _relativePeriodList;

	/**
	 * Default false. The _has_ flag tells an explicit false apart from an absent value.
	 */
	private boolean _countAllActiveThresholds = false;

	/**
	 * keeps track of state for field: _countAllActiveThresholds
	 */
	private boolean _has_countAllActiveThresholds;

	/**
	 * Default true, so the getter returns true even when no value was ever set.
	 */
	private boolean _countWarningAreas = true;

	/**
	 * keeps track of state for field: _countWarningAreas
	 */
	private boolean _has_countWarningAreas;

	/**
	 * Null until set. It has no presence flag, so null itself means absent.
	 */
	private nl.ixvodex.fews.castor.types.MultipleTimeSeriesHandlingTypeEnumStringType _multipleTimeSeriesHandlingType;

	/**
	 * This text and the two below stay null unless set.
	 */
	private java.lang.String _noThresholdsDefinedText;

	private java.lang.String _noDataAvailableText;

	private java.lang.String _crossingCountZeroText;

	/**
	 * Plain property with no presence flag. It is null until setThresholdGroupId is called.
	 */
	private java.lang.String _thresholdGroupId;

	public java.lang.String getThresholdGroupId() {
		return this._thresholdGroupId;
	}

	public void setThresholdGroupId(java.lang.String threshholdGroupId) {
		this._thresholdGroupId = threshholdGroupId;
	}

	private java.lang.String _tabName;

	public java.lang.String getTabName() {
		return this._tabName;
	}

	public void setTabName(java.lang.String tabName) {
		this._tabName = tabName;
	}

	public ThresholdOverviewCrossingCountsTabComplexType() {
		super();
		_relativePeriodList = new ArrayList();
	}

	/**
	 * Appends at the end. Duplicates and null are accepted.
	 */
	public void addRelativePeriod(nl.ixvodex.fews.castor.RelativePeriodComplexType vRelativePeriod)
			throws java.lang.IndexOutOfBoundsException {
		_relativePeriodList.add(vRelativePeriod);
	}

	/**
	 * Inserts and shifts later periods up. The list rejects an index below 0 or above size().
	 */
	public void addRelativePeriod(int index,
			nl.ixvodex.fews.castor.RelativePeriodComplexType vRelativePeriod)
			throws java.lang.IndexOutOfBoundsException {
		_relativePeriodList.add(index, vRelativePeriod);
	}

	/**
	 * Method clearRelativePeriod
	 */
	public void clearRelativePeriod() {
		_relativePeriodList.clear();
	}

	/**
	 * Method deleteCountAllActiveThresholds
	 */
	public void deleteCountAllActiveThresholds() {
		// Only clears the presence flag. getCountAllActiveThresholds still returns the last value
		// set, for example true after setCountAllActiveThresholds(true).
		this._has_countAllActiveThresholds = false;
	}

	/**
	 * Method deleteCountWarningAreas
	 */
	public void deleteCountWarningAreas() {
		// Clears only the flag. getCountWarningAreas still returns the stored value, which is true
		// if it was never set.
		this._has_countWarningAreas = false;
	}

	/**
	 * Method enumerateRelativePeriod
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateRelativePeriod() {
		// Live view of the list. Modifying the list while enumerating makes the next read fail.
		return new org.exolab.castor.util.IteratorEnumeration(_relativePeriodList.iterator());
	}

	/**
	 * Returns the value of field 'countAllActiveThresholds'.
	 * 
	 * @return boolean
	 * @return the value of field 'countAllActiveThresholds'.
	 */
	public boolean getCountAllActiveThresholds() {
		return this._countAllActiveThresholds;
	}

	/**
	 * Returns the value of field 'countWarningAreas'.
	 * 
	 * @return boolean
	 * @return the value of field 'countWarningAreas'.
	 */
	public boolean getCountWarningAreas() {
		return this._countWarningAreas;
	}

	/**
	 * Returns the value of field 'crossingCountZeroText'.
	 * 
	 * @return String
	 * @return the value of field 'crossingCountZeroText'.
	 */
	public java.lang.String getCrossingCountZeroText() {
		return this._crossingCountZeroText;
	}

	/**
	 * Returns the value of field 'multipleTimeSeriesHandlingType'.
	 * 
	 * @return MultipleTimeSeriesHandlingTypeEnumStringType
	 * @return the value of field 'multipleTimeSeriesHandlingType'.
	 */
	public nl.ixvodex.fews.castor.types.MultipleTimeSeriesHandlingTypeEnumStringType getMultipleTimeSeriesHandlingType() {
		return this._multipleTimeSeriesHandlingType;
	}

	/**
	 * Returns the value of field 'noDataAvailableText'.
	 * 
	 * @return String
	 * @return the value of field 'noDataAvailableText'.
	 */
	public java.lang.String getNoDataAvailableText() {
		return this._noDataAvailableText;
	}

	/**
	 * Returns the value of field 'noThresholdsDefinedText'.
	 * 
	 * @return String
	 * @return the value of field 'noThresholdsDefinedText'.
	 */
	public java.lang.String getNoThresholdsDefinedText() {
		return this._noThresholdsDefinedText;
	}

	/**
	 * Returns the value of field 'relativePeriod'.
	 * 
	 * @return RelativePeriodComplexType
	 * @param index
	 * @return the value of field 'relativePeriod'.
	 */
	public nl.ixvodex.fews.castor.RelativePeriodComplexType getRelativePeriod(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index

		if (index < 0 || index > _relativePeriodList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.RelativePeriodComplexType) _relativePeriodList.get(index);

	}

	/**
	 * Method getRelativePeriod
	 * 
	 * @return RelativePeriodComplexType[]
	 */
	public nl.ixvodex.fews.castor.RelativePeriodComplexType[] getRelativePeriod() {
		// The array is new, but its elements are the same objects as in the list, so editing an
		// element changes this tab.
		int size = _relativePeriodList.size();
		nl.ixvodex.fews.castor.RelativePeriodComplexType[] mArray = new nl.ixvodex.fews.castor.RelativePeriodComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.RelativePeriodComplexType) _relativePeriodList
					.get(index);
		}

		return mArray;
	}

	/**
	 * Method getRelativePeriodCount
	 * 
	 * @return int
	 */
	public int getRelativePeriodCount() {
		return _relativePeriodList.size();
	}

	/**
	 * Method hasCountAllActiveThresholds
	 * 
	 * @return boolean
	 */
	public boolean hasCountAllActiveThresholds() {
		return this._has_countAllActiveThresholds;
	}

	/**
	 * Method hasCountWarningAreas
	 * 
	 * @return boolean
	 */
	public boolean hasCountWarningAreas() {
		return this._has_countWarningAreas;
	}

	/**
	 * Method isValid
	 * 
	 * @return boolean
	 */
	public boolean isValid() {
		try {
			// Returns false instead of passing the ValidationException on.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}

		return true;
	}

	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public boolean removeRelativePeriod(
			nl.ixvodex.fews.castor.RelativePeriodComplexType vRelativePeriod) {
		// Removes the first period equal to the argument. Returns false if none matches.
		boolean removed = _relativePeriodList.remove(vRelativePeriod);
		return removed;
	}

	/**
	 * Sets the value of field 'countAllActiveThresholds'.
	 * 
	 * @param countAllActiveThresholds
	 *            the value of field 'countAllActiveThresholds'.
	 */
	public void setCountAllActiveThresholds(boolean countAllActiveThresholds) {
		// Each setter stores the value and then marks it present, so has...() returns true from
		// then on.
		this._countAllActiveThresholds = countAllActiveThresholds;
		this._has_countAllActiveThresholds = true;
	}

	/**
	 * Sets the value of field 'countWarningAreas'.
	 * 
	 * @param countWarningAreas
	 *            the value of field 'countWarningAreas'.
	 */
	public void setCountWarningAreas(boolean countWarningAreas) {
		this._countWarningAreas = countWarningAreas;
		this._has_countWarningAreas = true;
	}

	/**
	 * Sets the value of field 'crossingCountZeroText'.
	 * 
	 * @param crossingCountZeroText
	 *            the value of field 'crossingCountZeroText'.
	 */
	public void setCrossingCountZeroText(java.lang.String crossingCountZeroText) {
		this._crossingCountZeroText = crossingCountZeroText;
	}

	/**
	 * Sets the value of field 'multipleTimeSeriesHandlingType'.
	 * 
	 * @param multipleTimeSeriesHandlingType
	 *            the value of field 'multipleTimeSeriesHandlingType'.
	 */
	public void setMultipleTimeSeriesHandlingType(
			nl.ixvodex.fews.castor.types.MultipleTimeSeriesHandlingTypeEnumStringType multipleTimeSeriesHandlingType) {
		this._multipleTimeSeriesHandlingType = multipleTimeSeriesHandlingType;
	}

	/**
	 * Sets the value of field 'noDataAvailableText'.
	 * 
	 * @param noDataAvailableText
	 *            the value of field 'noDataAvailableText'.
	 */
	public void setNoDataAvailableText(java.lang.String noDataAvailableText) {
		this._noDataAvailableText = noDataAvailableText;
	}

	/**
	 * Sets the value of field 'noThresholdsDefinedText'.
	 * 
	 * @param noThresholdsDefinedText
	 *            the value of field 'noThresholdsDefinedText'.
	 */
	public void setNoThresholdsDefinedText(java.lang.String noThresholdsDefinedText) {
		this._noThresholdsDefinedText = noThresholdsDefinedText;
	}

	/**
	 * Sets the value of field 'relativePeriod'.
	 * 
	 * @param index
	 * @param vRelativePeriod
	 *            the value of field 'relativePeriod'.
	 */
	public void setRelativePeriod(int index,
			nl.ixvodex.fews.castor.RelativePeriodComplexType vRelativePeriod)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index

		if (index < 0 || index > _relativePeriodList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// Replaces the period at index. The list size stays the same.
		_relativePeriodList.set(index, vRelativePeriod);

	}

	/**
	 * Clears the list, then adds the array's periods by reference in order. A null array throws
	 * after the clear.
	 */
	public void setRelativePeriod(nl.ixvodex.fews.castor.RelativePeriodComplexType[] vRelativePeriodArray) {
		// -- copy array
		_relativePeriodList.clear();

		for (int i = 0; i < vRelativePeriodArray.length; i++) {
			_relativePeriodList.add(vRelativePeriodArray[i]);
		}

	}

	/**
	 * Builds a new tab from XML read from the reader.
	 */
	public static nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType unmarshalThresholdOverviewCrossingCountsTabComplexType(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType.class,
						reader);
	}

	/**
	 * Method validate
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
