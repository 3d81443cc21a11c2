package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.ThresholdExportTypeEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Describes threshold export output (allows for different output templates).
 */
public class ThresholdExportComplexType implements java.io.Serializable {


	/**
	 * Path to the export folder.
	 */
	private java.lang.String _folder;

	/**
     * Contains the Export file name. This exportFileName should include the name of the
     * exported file (rather than the complete path) because the complete path can be
     * defined within the 'folder' element.
	 */
	private ThresholdExportFileNameComplexType _exportFileName;

	/**
	 * Describes the export type.
	 */
	private ThresholdExportTypeEnumStringType _exportTypeStandard;

	/**
     * Used to define the file name of the template file.<br/><br/>
     *          
     *  Examples: "excel-template.xml"
	 */
	private java.lang.String _templateFile;

	/**
	 * Sequence element group.
	 * 
	 */
	private ThresholdExportComplexTypeSequence _thresholdExportComplexTypeSequence;

	/**
	 * Sequence element group.
	 * 
	 */
	private ThresholdExportComplexTypeSequence2 _thresholdExportComplexTypeSequence2;

	/**
	 * The identifier (ID) of the DataFeed. The ID of the data feed can be used to select the correct XML transformation<br/>
     * in the downstream processing (if necessary, the file processing).<br/>
	 */
	private java.lang.String _identifier;

	private java.lang.String _sender;

	/**
	 * Map the threshold names with a Flagstatus.
	 */
	private java.util.ArrayList _mapThresholdList;

	/**
	 * Choice element group.
	 * 
	 */
	private ThresholdExportComplexTypeChoice _thresholdExportComplexTypeChoice;

	/**
	 * List of DateFormat for converting the {%date}, {%startDate},
     *           {%endDate}, {%threshold.date} and {%threshold.endDate} template variables to
     *           string.
	 * 
	 */
	private java.util.ArrayList _dateFormatList;

	/**
	 * List of NumberFormat for converting the {%value} and
     *           {%threshold.value} template variables to string.
	 * 
	 */
	private java.util.ArrayList _numberFormatList;

	/**
     * Export data until this date.
     *          
     *  If not defined, the complete (set of) archive files will be exported.
	 */
	private RelativePeriodComplexType _relativeViewPeriod;

	/**
     * Search period from now to now - period for old events.
	 */
	private CalendarTimeSpanComplexType _thresholdHistorySearchTimeSpan;

	/**
     * Old events older than event expiry time will not be exported.
	 */
	private CalendarTimeSpanComplexType _eventExpiryTime;

	/**
	 * Filter on events. All events matching this filter will be
     *           exported.
	 * 
	 */
	private ThresholdLogFilterComplexType _filter;

	/**
     * Only events with an eventCode that matches one of the regular expressions will
     * be exported.
     * 
	 */
	private java.util.ArrayList _eventCodePatternList;


	/**
	 * The four repeated elements start as empty lists, never null. On a fresh instance the count,
	 * enumerate and array getters therefore return zero, an empty enumeration or an empty array.
	 * The single-valued fields, including the sequence and choice groups, stay null until set, and
	 * null is how an absent optional element is represented.
	 */
	public ThresholdExportComplexType() {
		super();
		_thresholdExportComplexTypeSequence = null;
		_mapThresholdList = new ArrayList();
		_thresholdExportComplexTypeChoice = null;
		_dateFormatList = new ArrayList();
		_numberFormatList = new ArrayList();
		_eventCodePatternList = new ArrayList();
	}

	/**
	 * Appends at the end, so the getters return entries in the order they were added. Duplicates
	 * and null are accepted without checks.
	 */
	public void addDateFormat(
			final ThresholdExportDateFormatComplexType vDateFormat)
			throws java.lang.IndexOutOfBoundsException {
		_dateFormatList.add(vDateFormat);
	}

	/**
	 * Inserts before the element now at index and shifts later ones up. ArrayList accepts 0 to
	 * size inclusive, so index == size appends; any other index throws IndexOutOfBoundsException.
	 */
	public void addDateFormat(
			final int index,
			final ThresholdExportDateFormatComplexType vDateFormat)
			throws java.lang.IndexOutOfBoundsException {
		_dateFormatList.add(index, vDateFormat);
	}

	/**
	 * Each pattern is kept as the raw string. Nothing here compiles or checks it as a regular
	 * expression, and duplicates are kept.
	 */
	public void addEventCodePattern(final java.lang.String vEventCodePattern)
			throws java.lang.IndexOutOfBoundsException {
		_eventCodePatternList.add(vEventCodePattern);
	}

	public void addEventCodePattern(
			final int index,
			final java.lang.String vEventCodePattern)
			throws java.lang.IndexOutOfBoundsException {
		_eventCodePatternList.add(index, vEventCodePattern);
	}

	/**
	 * Appends in insertion order; the order of mappings is kept as given, and null or duplicate
	 * entries are not rejected.
	 */
	public void addMapThreshold(final MapThresholdComplexType vMapThreshold)
			throws java.lang.IndexOutOfBoundsException {
		_mapThresholdList.add(vMapThreshold);
	}

	public void addMapThreshold(
			final int index,
			final MapThresholdComplexType vMapThreshold)
			throws java.lang.IndexOutOfBoundsException {
		_mapThresholdList.add(index, vMapThreshold);
	}

	public void addNumberFormat(
			final ThresholdExportNumberFormatComplexType vNumberFormat)
			throws java.lang.IndexOutOfBoundsException {
		_numberFormatList.add(vNumberFormat);
	}

	public void addNumberFormat(
			final int index,
			final ThresholdExportNumberFormatComplexType vNumberFormat)
			throws java.lang.IndexOutOfBoundsException {
		_numberFormatList.add(index, vNumberFormat);
	}

	/**
	 * Empties the list in place. Arrays already returned by getDateFormat() are separate and keep
	 * their contents.
	 */
	public void clearDateFormat() {
		_dateFormatList.clear();
	}

	public void clearEventCodePattern() {
		_eventCodePatternList.clear();
	}

	public void clearMapThreshold() {
		_mapThresholdList.clear();
	}

	public void clearNumberFormat() {
		_numberFormatList.clear();
	}

	/**
	 * The enumeration walks the live list through its iterator. Adding or removing entries while
	 * enumerating makes ArrayList's fail-fast iterator throw ConcurrentModificationException on
	 * the next step.
	 */
	public java.util.Enumeration enumerateDateFormat() {
		return new org.exolab.castor.util.IteratorEnumeration(_dateFormatList.iterator());
	}

	public java.util.Enumeration enumerateEventCodePattern() {
		return new org.exolab.castor.util.IteratorEnumeration(_eventCodePatternList.iterator());
	}

	public java.util.Enumeration enumerateMapThreshold() {
		return new org.exolab.castor.util.IteratorEnumeration(_mapThresholdList.iterator());
	}

	public java.util.Enumeration enumerateNumberFormat() {
		return new org.exolab.castor.util.IteratorEnumeration(_numberFormatList.iterator());
	}

	/**
     * Method getDateFormat.
     * 
     * @param index
     * @return ThresholdExportDateFormatComplexType
	 */
	public ThresholdExportDateFormatComplexType getDateFormat(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// Any index outside 0..size-1 ends in IndexOutOfBoundsException. Negative ones fail this
		// check, and index == size is rejected by ArrayList.get itself.
		if (index >= 0 && index <= _dateFormatList.size()) {
			// The cast relies on the raw list holding only ThresholdExportDateFormatComplexType.
			// This holds while entries enter only through the typed add and set methods.
			return (ThresholdExportDateFormatComplexType) _dateFormatList.get(index);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
     * Method getDateFormat.Returns the contents of the collection in an Array.
     * 
     * @return ThresholdExportDateFormatComplexType[]
	 */
	public ThresholdExportDateFormatComplexType[] getDateFormat() {
		// Copies into a new array sized to the current count, so an empty list yields a
		// zero-length array, never null. Changing the array does not touch the list, but the
		// elements themselves are shared, not copied.
		final ThresholdExportDateFormatComplexType[] array;
		final int size= _dateFormatList.size();
		array = new ThresholdExportDateFormatComplexType[size];
		for (int index = 0; index < size; index++) {
			array[index] = (ThresholdExportDateFormatComplexType) _dateFormatList.get(index);
		}
		return array;
	}

	/**
     * Method getDateFormatCount.
     * 
     * @return int
	 */
	public int getDateFormatCount() {
		return _dateFormatList.size();
	}

	/**
     * Method getEventCodePattern.
     * 
     * @param index
     * @return String
	 */
	public java.lang.String getEventCodePattern(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// Same bounds rule as getDateFormat(int): negative indices fail here, and index == size
		// fails in ArrayList.get.
		if (index >= 0 && index <= _eventCodePatternList.size()) {
			return (java.lang.String) _eventCodePatternList.get(index);
		} else {
		    throw new IndexOutOfBoundsException();
		}
	}

	/**
     * Method getEventCodePattern.Returns the contents of the collection in an Array.
     * 
     * @return String[]
	 */
	public java.lang.String[] getEventCodePattern() {
		// Returns a fresh copy on every call, so callers may sort or change it without affecting
		// the stored patterns.
		final java.lang.String[] array;
		final int size= _eventCodePatternList.size();
		array = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
		    array[index] = (java.lang.String) _eventCodePatternList.get(index);
		}
		return array;
	}

	/**
     * Method getEventCodePatternCount.
     * 
     * @return int
	 */
	public int getEventCodePatternCount() {
		return _eventCodePatternList.size();
	}

	/**
     * Returns the value of field 'eventExpiryTime'. The field 'eventExpiryTime' has the
     * following description: Old events older than event expiry time will not be exported.
     * 
     * @return CalendarTimeSpanComplexType
     * @return the value of field 'eventExpiryTime'.
	 */
	public CalendarTimeSpanComplexType getEventExpiryTime() {
		return this._eventExpiryTime;
	}

	/**
     * Returns the value of field 'exportFileName'. The field 'exportFileName' has the
     * following description: Contains the Export file name. This exportFileName should
     * include the name of the
     * exported file (rather than the complete path) because the complete path can be
     * defined within the 'folder' element.
     * 
     * @return ThresholdExportFileNameComplexType
     * @return the value of field 'exportFileName'.
	 */
	public ThresholdExportFileNameComplexType getExportFileName() {
		return this._exportFileName;
	}

	/**
     * Returns the value of field 'exportTypeStandard'. The field 'exportTypeStandard' has
     * the following description: Describes the export type.
     * 
     * @return ThresholdExportTypeEnumStringType
     * @return the value of field 'exportTypeStandard'.
	 */
	public ThresholdExportTypeEnumStringType getExportTypeStandard() {
		return this._exportTypeStandard;
	}

	/**
     * Returns the value of field 'filter'. The field 'filter' has the following
     * description: Filter on events. All events matching this filter will be
     * exported.
     * 
     * @return ThresholdLogFilterComplexType
     * @return the value of field 'filter'.
	 */
	public ThresholdLogFilterComplexType getFilter() {
		return this._filter;
	}

	/**
     * Returns the value of field 'folder'. The field 'folder'
     * has the following description: Path to the export folder.
     * 
     * @return String
     * @return the value of field 'folder'.
	 */
	public java.lang.String getFolder() {
		return this._folder;
	}

	/**
     * Returns the value of field 'identifier'. The field
     * 'identifier' has the following description: The identifier
     * (ID) of the DataFeed. The ID of the data feed can be used
     * to select the correct XML transformation
     * 
     * in the downstream processing (if necessary, the file
     * processing).
     * 
     * @return String
     * @return the value of field 'identifier'.
	 */
	public java.lang.String getIdentifier() {
		return this._identifier;
	}

	/**
     * Method getMapThreshold.
     * 
     * @param index
     * @return MapThresholdComplexType
	 */
	public MapThresholdComplexType getMapThreshold(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// Same bounds rule as the other indexed getters; every out-of-range index ends in
		// IndexOutOfBoundsException.
		if (index >= 0 && index <= _mapThresholdList.size()) {
			return (MapThresholdComplexType) _mapThresholdList.get(index);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
     * Method getMapThreshold.Returns the contents of the collection in an Array.
     * 
     * @return MapThresholdComplexType[]
	 */
	public MapThresholdComplexType[] getMapThreshold() {
		// The returned array keeps list order, which is the order the mappings were added or
		// unmarshalled in.
		final MapThresholdComplexType[] array;
		final int size= _mapThresholdList.size();
		array = new MapThresholdComplexType[size];
		for (int index = 0; index < size; index++) {
			array[index] = (MapThresholdComplexType) _mapThresholdList.get(index);
		}
		return array;
	}

	/**
     * Method getMapThresholdCount.
     * 
     * @return int
	 */
	public int getMapThresholdCount() {
		return _mapThresholdList.size();
	}

	/**
     * Method getNumberFormat.
     * 
     * @param index
     * @return ThresholdExportNumberFormatComplexType
	 */
	public ThresholdExportNumberFormatComplexType getNumberFormat(final int index)
			throws java.lang.IndexOutOfBoundsException {
		if (index >= 0 && index <= _numberFormatList.size()) {
			return (ThresholdExportNumberFormatComplexType) _numberFormatList.get(index);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
     * Method getNumberFormat.Returns the contents of the collection in an Array.
     * 
     * @return ThresholdExportNumberFormatComplexType[]
	 */
	public ThresholdExportNumberFormatComplexType[] getNumberFormat() {
		final ThresholdExportNumberFormatComplexType[] array;
		final int size= _numberFormatList.size();
		array = new ThresholdExportNumberFormatComplexType[size];
		for (int index = 0; index < size; index++) {
			array[index] = (ThresholdExportNumberFormatComplexType) _numberFormatList.get(index);
		}
		return array;
	}

	/**
     * Method getNumberFormatCount.
     * 
     * @return int
	 */
	public int getNumberFormatCount() {
		return _numberFormatList.size();
	}

	/**
     * Returns the value of field 'relativeViewPeriod'. The
     * field 'relativeViewPeriod' has the following description:
     * Export data until this date.
     * 
     *  If not defined, the complete (set of) archive files will
     * be exported.
     * 
     * @return RelativePeriodComplexType
     * @return the value of field 'relativeViewPeriod'.
	 */
	public RelativePeriodComplexType getRelativeViewPeriod() {
		return this._relativeViewPeriod;
	}

	/**
     * Returns the value of field 'sender'.
     * 
     * @return String
     * @return the value of field 'sender'.
	 */
	public java.lang.String getSender() {
		return this._sender;
	}

	/**
     * Returns the value of field 'templateFile'. The field
     * 'templateFile' has the following description: Used to
     * define the file name of the template file.
     * 
     *  Examples: "excel-template.xml"
     * 
     * @return String
     * @return the value of field 'templateFile'.
	 */
	public java.lang.String getTemplateFile() {
		return this._templateFile;
	}

	/**
     * Returns the value of field 'thresholdExportComplexTypeChoice'. The field
     * 'thresholdExportComplexTypeChoice' has the following description: Choice element
     * group.
     * 
     * @return ThresholdExportComplexTypeChoice
     * @return the value of field 'thresholdExportComplexTypeChoice'.
	 */
	public ThresholdExportComplexTypeChoice getThresholdExportComplexTypeChoice() {
		return this._thresholdExportComplexTypeChoice;
	}

	/**
     * Returns the value of field 'thresholdExportComplexTypeSequence'. The field
     * 'thresholdExportComplexTypeSequence' has the following description: Sequence element
     * group.
     * 
     * @return ThresholdExportComplexTypeSequence
     * @return the value of field 'thresholdExportComplexTypeSequence'.
	 */
	public ThresholdExportComplexTypeSequence getThresholdExportComplexTypeSequence() {
		return this._thresholdExportComplexTypeSequence;
	}

	/**
     * Returns the value of field 'thresholdExportComplexTypeSequence2'. The field
     * 'thresholdExportComplexTypeSequence2' has the following description: Sequence element
     * group.
     * 
     * @return ThresholdExportComplexTypeSequence2
     * @return the value of field 'thresholdExportComplexTypeSequence2'.
	 */
	public ThresholdExportComplexTypeSequence2 getThresholdExportComplexTypeSequence2() {
		return this._thresholdExportComplexTypeSequence2;
	}

	/**
     * Returns the value of field 'thresholdHistorySearchTimeSpan'. The field
     * 'thresholdHistorySearchTimeSpan' has the following description: Search period from
     * now to now - period for old events.
     * 
     * @return CalendarTimeSpanComplexType
     * @return the value of field 'thresholdHistorySearchTimeSpan'.
	 */
	public CalendarTimeSpanComplexType getThresholdHistorySearchTimeSpan() {
		return this._thresholdHistorySearchTimeSpan;
	}

	/**
     * 
     * 
     * @return boolean
	 */
	public boolean isValid() {
		// Turns a ValidationException from validate() into false. Only that exception is caught,
		// so any other runtime failure during validation still propagates.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// ValidationException is declared because marshalling can reject an instance that breaks
		// the schema constraints, such as a dataFeedId outside 1 to 64 characters.
		Marshaller.marshal(this, out);
	}

	/**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object
     * is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	public boolean removeDateFormat(final ThresholdExportDateFormatComplexType vDateFormat) {
        // Removes only the first entry equal to the argument by equals(), and later duplicates
        // stay. Returns false when nothing matched and the list is unchanged.
        boolean removed = _dateFormatList.remove(vDateFormat);
        return removed;
	}

	public boolean removeEventCodePattern(final java.lang.String vEventCodePattern) {
		// Uses String equality, so the exact pattern text must match, including whitespace.
		boolean removed = _eventCodePatternList.remove(vEventCodePattern);
		return removed;
	}

	public boolean removeMapThreshold(final MapThresholdComplexType vMapThreshold) {
	        boolean removed = _mapThresholdList.remove(vMapThreshold);
	        return removed;
	}

	public boolean removeNumberFormat(final ThresholdExportNumberFormatComplexType vNumberFormat) {
		boolean removed = _numberFormatList.remove(vNumberFormat);
		return removed;
	}

	public void setDateFormat(
			final int index,
			final ThresholdExportDateFormatComplexType vDateFormat)
			throws java.lang.IndexOutOfBoundsException {
		// Replaces in place without changing the count. As with the getter, any index outside
		// 0..size-1 ends in IndexOutOfBoundsException, with index == size rejected by
		// ArrayList.set.
		if (index >= 0 && index <= _dateFormatList.size()) {
			_dateFormatList.set(index, vDateFormat);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * The list is cleared before copying, so a null array throws NullPointerException after the
	 * old entries are already gone. The array is not kept: later changes to it do not reach this
	 * object.
	 */
	public void setDateFormat(final ThresholdExportDateFormatComplexType[] vDateFormatArray) {
		_dateFormatList.clear();
		for (int i = 0; i < vDateFormatArray.length; i++) {
			_dateFormatList.add(vDateFormatArray[i]);
		}
	}

	public void setEventCodePattern(
			final int index,
			final java.lang.String vEventCodePattern)
			throws java.lang.IndexOutOfBoundsException {
		// Replaces one pattern; the list length is unchanged, and an out-of-range index throws
		// IndexOutOfBoundsException.
		if (index >= 0 && index <= _eventCodePatternList.size()) {
			_eventCodePatternList.set(index, vEventCodePattern);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
     * Method setEventCodePattern.
     * 
     * @param vEventCodePatternArray
	 */
	public void setEventCodePattern(final java.lang.String[] vEventCodePatternArray) {
		// Replaces all patterns at once. An empty array leaves the list empty, and null elements
		// are copied in as they are.
		_eventCodePatternList.clear();
		for (int i = 0; i < vEventCodePatternArray.length; i++) {
            _eventCodePatternList.add(vEventCodePatternArray[i]);
		}
	}

	/**
     * Sets the value of field 'eventExpiryTime'. The field 'eventExpiryTime' has the
     * following description: Old events older than event expiry time will not be exported.
     * 
     * @param eventExpiryTime the value of field 'eventExpiryTime'.
	 */
	public void setEventExpiryTime(final CalendarTimeSpanComplexType eventExpiryTime) {
		this._eventExpiryTime = eventExpiryTime;
	}

	/**
     * Sets the value of field 'exportFileName'. The field 'exportFileName' has the
     * following description: Contains the Export file name. This exportFileName should
     * include the name of the
     * exported file (rather than the complete path) because the complete path can be
     * defined within the 'folder' element.
     * 
     * @param exportFileName the value of field 'exportFileName'.
	 */
	public void setExportFileName(final ThresholdExportFileNameComplexType exportFileName) {
		this._exportFileName = exportFileName;
	}

	/**
     * Sets the value of field 'exportTypeStandard'. The field 'exportTypeStandard' has the
     * following description: Describes the export type.
     * 
     * @param exportTypeStandard the value of field
     * 'exportTypeStandard'.
	 */
	public void setExportTypeStandard(final ThresholdExportTypeEnumStringType exportTypeStandard) {
		this._exportTypeStandard = exportTypeStandard;
	}

	/**
     * Sets the value of field 'filter'. The field 'filter' has the following description:
     * Filter on events. All events matching this filter will be
     * exported.
     * 
     * @param filter the value of field 'filter'.
	 */
	public void setFilter(final ThresholdLogFilterComplexType filter) {
		this._filter = filter;
	}

	/**
     * Sets the value of field 'folder'. The field 'folder' has the following description:
     * Path to the export folder.
     * 
     * @param folder the value of field 'folder'.
	 */
	public void setFolder(final java.lang.String folder) {
		this._folder = folder;
	}

	/**
     * Sets the value of field 'identifier'. The field 'identifier' has the following
     * description: The identifier (ID) of the DataFeed. The ID of the data feed can be used
     * to select the correct XML transformation
     * 
     * in the downstream processing (if necessary, the file processing).
     * 
     * @param identifier the value of field 'identifier'.
	 */
	public void setIdentifier(final java.lang.String identifier) {
		this._identifier = identifier;
	}

	public void setMapThreshold(
			final int index,
			final MapThresholdComplexType vMapThreshold)
			throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _mapThresholdList.size()) {
			_mapThresholdList.set(index, vMapThreshold);
		} else {
		    throw new IndexOutOfBoundsException();
		}
	}

	/**
     * Method setMapThreshold.
     * 
     * @param vMapThresholdArray
	 */
	public void setMapThreshold(final MapThresholdComplexType[] vMapThresholdArray) {
        // Clears first, then copies the array entries in order. A null array leaves the list empty
        // and throws NullPointerException.
        _mapThresholdList.clear();
        for (int i = 0; i < vMapThresholdArray.length; i++) {
            _mapThresholdList.add(vMapThresholdArray[i]);
        }
	}

	/**
     * Method setNumberFormat.
     * 
     * @param index
     * @param vNumberFormat
	 */
	public void setNumberFormat(
			final int index,
			final ThresholdExportNumberFormatComplexType vNumberFormat)
			throws java.lang.IndexOutOfBoundsException {
		if (index >= 0 && index <= _numberFormatList.size()) {
			_numberFormatList.set(index, vNumberFormat);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
     * Method setNumberFormat.
     * 
     * @param vNumberFormatArray
	 */
	public void setNumberFormat(final ThresholdExportNumberFormatComplexType[] vNumberFormatArray) {
		_numberFormatList.clear();
		for (int i = 0; i < vNumberFormatArray.length; i++) {
			_numberFormatList.add(vNumberFormatArray[i]);
		}
	}

	/**
     * Sets the value of field 'relativeViewPeriod'. The field 'relativeViewPeriod' has the
     * following description: Export data until this date.
     * 
     *  If not defined, the complete (set of) archive files will
     * be exported.
     * 
     * @param relativeViewPeriod the value of field
     * 'relativeViewPeriod'.
	 */
	public void setRelativeViewPeriod(final RelativePeriodComplexType relativeViewPeriod) {
		this._relativeViewPeriod = relativeViewPeriod;
	}

	/**
     * Sets the value of field 'sender'.
     * 
     * @param sender the value of field 'sender'.
	 */
	public void setSender(final java.lang.String sender) {
		this._sender = sender;
	}

	/**
     * Sets the value of field 'templateFile'. The field 'templateFile' has the following
     * description: Used to define the file name of the template file.
     * 
     *  Examples: "excel-template.xml"
     * 
     * @param templateFile the value of field 'templateFile'.
	 */
	public void setTemplateFile(final java.lang.String templateFile) {
		this._templateFile = templateFile;
	}

	/**
     * Sets the value of field 'thresholdExportComplexTypeChoice'. The field
     * 'thresholdExportComplexTypeChoice' has the following description: Choice element
     * group.
     * 
     * @param thresholdExportComplexTypeChoice the value of field
     * 'thresholdExportComplexTypeChoice'.
	 */
	public void setThresholdExportComplexTypeChoice(
			final ThresholdExportComplexTypeChoice thresholdExportComplexTypeChoice) {
		this._thresholdExportComplexTypeChoice = thresholdExportComplexTypeChoice;
	}

	/**
     * Sets the value of field 'thresholdExportComplexTypeSequence'. The field
     * 'thresholdExportComplexTypeSequence' has the following description: Sequence element
     * group.
     * 
     * @param thresholdExportComplexTypeSequence the value of field
     * 'thresholdExportComplexTypeSequence'.
	 */
	public void setThresholdExportComplexTypeSequence(
			final ThresholdExportComplexTypeSequence thresholdExportComplexTypeSequence) {
		this._thresholdExportComplexTypeSequence = thresholdExportComplexTypeSequence;
	}

	/**
     * Sets the value of field 'thresholdExportComplexTypeSequence2'. The field
     * 'thresholdExportComplexTypeSequence2' has the following description: Sequence element
     * group.
     * 
     * @param thresholdExportComplexTypeSequence2 the value of field
     * 'thresholdExportComplexTypeSequence2'.
	 */
	public void setThresholdExportComplexTypeSequence2(
			final ThresholdExportComplexTypeSequence2 thresholdExportComplexTypeSequence2) {
		this._thresholdExportComplexTypeSequence2 = thresholdExportComplexTypeSequence2;
	}

	/**
     * Sets the value of field 'thresholdHistorySearchTimeSpan'. The field
     * 'thresholdHistorySearchTimeSpan' has the following description: Search period from
     * now to now - period for old events.
     * 
     * @param thresholdHistorySearchTimeSpan the value of field
     * 'thresholdHistorySearchTimeSpan'.
	 */
	public void setThresholdHistorySearchTimeSpan(
			final CalendarTimeSpanComplexType thresholdHistorySearchTimeSpan) {
		this._thresholdHistorySearchTimeSpan = thresholdHistorySearchTimeSpan;
	}

	/**
     * Method unmarshalThresholdExportComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return ThresholdExportComplexType
	 */
	public static ThresholdExportComplexType unmarshalThresholdExportComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor builds a new instance and fills it from the reader. The cast matches the class
		// passed in, and malformed or invalid input surfaces as MarshalException or
		// ValidationException.
		return (ThresholdExportComplexType) Unmarshaller.unmarshal(ThresholdExportComplexType.class, reader);
	}

	/**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is created on each call and checks this object against its Castor
		// descriptor, including nested groups such as the choice.
		final Validator validator= new Validator();
		validator.validate(this);
	}
}
