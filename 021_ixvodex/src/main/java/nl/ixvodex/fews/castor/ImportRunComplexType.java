package nl.ixvodex.fews.castor;

import java.io.Writer;
import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.ImportTypeType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * This is a Castor XML binding for an import run. It holds scalar settings, an optional validate
 * flag, and five ordered lists, each with the same add, get, set, remove, clear, count and
 * enumerate accessors.
 */
public class ImportRunComplexType implements java.io.Serializable {
	private String _folder;

	private String _failedFolder;

	private String _backupFolder;

	private boolean _validate;

	/**
	 * A primitive boolean cannot be absent, so this flag records whether validate was ever set. It
	 * lets a caller tell an unset value from an explicit false.
	 */
	private boolean _has_validate;

	private String _idMapId;

	private String _unitConversionsId;

	private String _flagConversionsId;

	/**
	 * The lists are raw, so element types are kept only by this class's add and set methods. Each
	 * of them stores the matching type, which the casts in the getters rely on.
	 */
	private ArrayList _toleranceList = new ArrayList();

	private ArrayList _startTimeShiftList = new ArrayList();

	private ArrayList _timeSeriesSetList = new ArrayList();

	private ImportTypeType _importType;

	private TimeZoneComplexType _importTimeZone;

	private String _dataFeedId;

	/**
	 * Entries are kept as boxed Float objects because the raw list cannot hold primitives. The
	 * float accessors box on the way in and unbox on the way out.
	 */
	private ArrayList _missingValueList = new ArrayList();

	private ArrayList _traceValueList = new ArrayList();

	public ImportRunComplexType() {
		super();
	}

	public void addMissingValue(float vMissingValue) throws java.lang.IndexOutOfBoundsException {
		// Duplicates are allowed and insertion order is kept. The array getter and the enumeration
		// return values in this order.
		_missingValueList.add(new Float(vMissingValue));
	}

	public void addMissingValue(int index, float vMissingValue) throws java.lang.IndexOutOfBoundsException {
		// ArrayList accepts an index from 0 to size, inclusive. Entries at and after the index
		// shift one place right, so inserting at 0 into [a, b] gives [v, a, b].
		_missingValueList.add(index, new Float(vMissingValue));
	}

	public void addStartTimeShift(StartTimeShiftComplexType vStartTimeShift) throws java.lang.IndexOutOfBoundsException {
		_startTimeShiftList.add(vStartTimeShift);
	}

	public void addStartTimeShift(int index, StartTimeShiftComplexType vStartTimeShift)
			throws java.lang.IndexOutOfBoundsException {
		_startTimeShiftList.add(index, vStartTimeShift);
	}

	public void addTimeSeriesSet(TimeSeriesSetComplexType vTimeSeriesSet) throws java.lang.IndexOutOfBoundsException {
		_timeSeriesSetList.add(vTimeSeriesSet);
	}

	public void addTimeSeriesSet(int index, TimeSeriesSetComplexType vTimeSeriesSet)
			throws java.lang.IndexOutOfBoundsException {
		_timeSeriesSetList.add(index, vTimeSeriesSet);
	}

	public void addTolerance(TimeStampToleranceComplexType vTolerance) throws java.lang.IndexOutOfBoundsException {
		_toleranceList.add(vTolerance);
	}

	public void addTolerance(int index, TimeStampToleranceComplexType vTolerance)
			throws java.lang.IndexOutOfBoundsException {
		_toleranceList.add(index, vTolerance);
	}

	public void addTraceValue(double vTraceValue) throws java.lang.IndexOutOfBoundsException {
		_traceValueList.add(new Double(vTraceValue));
	}

	public void addTraceValue(int index, double vTraceValue) throws java.lang.IndexOutOfBoundsException {
		_traceValueList.add(index, new Double(vTraceValue));
	}

	public void clearMissingValue() {
		_missingValueList.clear();
	}

	public void clearStartTimeShift() {
		_startTimeShiftList.clear();
	}

	public void clearTimeSeriesSet() {
		_timeSeriesSetList.clear();
	}

	public void clearTolerance() {
		_toleranceList.clear();
	}

	public void clearTraceValue() {
		_traceValueList.clear();
	}

	/**
	 * Method deleteValidate.
	 */
	public void deleteValidate() {
		// Only the presence flag is cleared and _validate keeps its last value. After
		// deleteValidate(), getValidate() still returns whatever was set before, so check
		// hasValidate() first.
		this._has_validate = false;
	}

	/**
	 * Method enumerateMissingValue.
	 * 
	 * @return an Enumeration over all elements of this collection
	 */
	public java.util.Enumeration enumerateMissingValue() {
		// The enumeration walks the live list through its iterator, so it is not a snapshot.
		// Adding or removing entries while enumerating makes the ArrayList iterator throw
		// ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_missingValueList.iterator());
	}

	/**
	 * Method enumerateStartTimeShift.
	 * 
	 * @return an Enumeration over all elements of this collection
	 */
	public java.util.Enumeration enumerateStartTimeShift() {
		return new org.exolab.castor.util.IteratorEnumeration(_startTimeShiftList.iterator());
	}

	/**
	 * Method enumerateTimeSeriesSet.
	 * 
	 * @return an Enumeration over all elements of this collection
	 */
	public java.util.Enumeration enumerateTimeSeriesSet() {
		return new org.exolab.castor.util.IteratorEnumeration(_timeSeriesSetList.iterator());
	}

	/**
	 * Method enumerateTolerance.
	 * 
	 * @return an Enumeration over all elements of this collection
	 */
	public java.util.Enumeration enumerateTolerance() {
		return new org.exolab.castor.util.IteratorEnumeration(_toleranceList.iterator());
	}

	/**
	 * Method enumerateTraceValue.
	 * 
	 * @return an Enumeration over all elements of this collection
	 */
	public java.util.Enumeration enumerateTraceValue() {
		return new org.exolab.castor.util.IteratorEnumeration(_traceValueList.iterator());
	}

	/**
	 * Returns the value of field 'backupFolder'.
	 * 
	 * @return the value of field 'backupFolder'.
	 */
	public String getBackupFolder() {
		return this._backupFolder;
	}

	/**
	 * Returns the value of field 'dataFeedId'.
	 * 
	 * @return the value of field 'dataFeedId'.
	 */
	public String getDataFeedId() {
		return this._dataFeedId;
	}

	/**
	 * Returns the value of field 'failedFolder'.
	 * 
	 * @return the value of field 'failedFolder'.
	 */
	public String getFailedFolder() {
		return this._failedFolder;
	}

	/**
	 * Returns the value of field 'flagConversionsId'.
	 * 
	 * @return the value of field 'flagConversionsId'.
	 */
	public String getFlagConversionsId() {
		return this._flagConversionsId;
	}

	/**
	 * Returns the value of field 'folder'.
	 * 
	 * @return the value of field 'folder'.
	 */
	public String getFolder() {
		return this._folder;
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
	 * Returns the value of field 'importTimeZone'.
	 * 
	 * @return the value of field 'importTimeZone'.
	 */
	public TimeZoneComplexType getImportTimeZone() {
		return this._importTimeZone;
	}

	/**
	 * Returns the value of field 'importType'.
	 * 
	 * @return the value of field 'importType'.
	 */
	public ImportTypeType getImportType() {
		return this._importType;
	}

	/**
	 * Method getMissingValue.
	 * 
	 * @param index
	 * @return the value of the float at the given index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public float getMissingValue(int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _missingValueList.size()) { throw new IndexOutOfBoundsException(); }

		// The cast holds because every writer of _missingValueList stores a Float.
		return ((Float) _missingValueList.get(index)).floatValue();
	}

	/**
	 * Method getMissingValue.
	 * 
	 * @return this collection as an Array
	 */
	public float[] getMissingValue() {
		// This builds a new array on every call. Writing to the returned array does not change the
		// stored values, and an empty list gives a zero-length array rather than null.
		int size = _missingValueList.size();
		float[] mArray = new float[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = ((Float) _missingValueList.get(index)).floatValue();
		}
		return mArray;
	}

	/**
	 * Method getMissingValueCount.
	 * 
	 * @return the size of this collection
	 */
	public int getMissingValueCount() {
		return this._missingValueList.size();
	}

	/**
	 * Method getStartTimeShift.
	 * 
	 * @param index
	 * @return the value of the StartTimeShiftComplexType at the given index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public StartTimeShiftComplexType getStartTimeShift(int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _startTimeShiftList.size()) { throw new IndexOutOfBoundsException(); }

		return (StartTimeShiftComplexType) _startTimeShiftList.get(index);
	}

	/**
	 * Method getStartTimeShift.
	 * 
	 * @return this collection as an Array
	 */
	public StartTimeShiftComplexType[] getStartTimeShift() {
		// The array is new, but its elements are the same objects held in the list. Changing a
		// returned StartTimeShiftComplexType changes the stored one too.
		int size = _startTimeShiftList.size();
		StartTimeShiftComplexType[] mArray = new StartTimeShiftComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (StartTimeShiftComplexType) _startTimeShiftList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getStartTimeShiftCount.
	 * 
	 * @return the size of this collection
	 */
	public int getStartTimeShiftCount() {
		return this._startTimeShiftList.size();
	}

	/**
	 * Method getTimeSeriesSet.
	 * 
	 * @param index
	 * @return the value of the TimeSeriesSetComplexType at the given index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public TimeSeriesSetComplexType getTimeSeriesSet(int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _timeSeriesSetList.size()) { throw new IndexOutOfBoundsException(); }

		return (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
	}

	/**
	 * Method getTimeSeriesSet.
	 * 
	 * @return this collection as an Array
	 */
	public TimeSeriesSetComplexType[] getTimeSeriesSet() {
		int size = _timeSeriesSetList.size();
		TimeSeriesSetComplexType[] mArray = new TimeSeriesSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getTimeSeriesSetCount.
	 * 
	 * @return the size of this collection
	 */
	public int getTimeSeriesSetCount() {
		return this._timeSeriesSetList.size();
	}

	/**
	 * Method getTolerance.
	 * 
	 * @param index
	 * @return the value of the TimeStampToleranceComplexType at the given index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public TimeStampToleranceComplexType getTolerance(int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _toleranceList.size()) { throw new IndexOutOfBoundsException(); }

		return (TimeStampToleranceComplexType) _toleranceList.get(index);
	}

	/**
	 * Method getTolerance.
	 * 
	 * @return this collection as an Array
	 */
	public TimeStampToleranceComplexType[] getTolerance() {
		int size = _toleranceList.size();
		TimeStampToleranceComplexType[] mArray = new TimeStampToleranceComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (TimeStampToleranceComplexType) _toleranceList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getToleranceCount.
	 * 
	 * @return the size of this collection
	 */
	public int getToleranceCount() {
		return this._toleranceList.size();
	}

	/**
	 * Method getTraceValue.
	 * 
	 * @param index
	 * @return the value of the double at the given index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public double getTraceValue(int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _traceValueList.size()) { throw new IndexOutOfBoundsException(); }

		return ((Double) _traceValueList.get(index)).doubleValue();
	}

	/**
	 * Method getTraceValue.
	 * 
	 * @return this collection as an Array
	 */
	public double[] getTraceValue() {
		// This is a copy like getMissingValue(). The doubles are unboxed into a new array of the
		// current size.
		int size = _traceValueList.size();
		double[] mArray = new double[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = ((Double) _traceValueList.get(index)).doubleValue();
		}
		return mArray;
	}

	/**
	 * Method getTraceValueCount.
	 * 
	 * @return the size of this collection
	 */
	public int getTraceValueCount() {
		return this._traceValueList.size();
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
	 * Returns the value of field 'validate'.
	 * 
	 * @return the value of field 'validate'.
	 */
	public boolean getValidate() {
		return this._validate;
	}

	/**
	 * Method hasValidate.
	 * 
	 * @return true if the field 'validate' has been set
	 */
	public boolean hasValidate() {
		return this._has_validate;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only ValidationException is turned into false. Any other runtime exception thrown during
		// validation still propagates to the caller.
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
	public void marshal(Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Castor's static Marshaller writes this object's current state to the writer. Problems
		// are reported by MarshalException or ValidationException, as declared.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// This does the same as marshal(Writer), but it sends SAX events to the handler instead of
		// writing text.
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeMissingValue.
	 * 
	 * @param vMissingValue
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeMissingValue(float vMissingValue) {
		// Float.equals compares bit patterns, so NaN matches a stored NaN, but 0.0f does not match
		// a stored -0.0f. Only the first equal entry is removed. For example, [-999, -999] becomes
		// [-999] and the call returns true.
		boolean removed = _missingValueList.remove(new Float(vMissingValue));
		return removed;
	}

	/**
	 * Method removeStartTimeShift.
	 * 
	 * @param vStartTimeShift
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeStartTimeShift(StartTimeShiftComplexType vStartTimeShift) {
		// ArrayList.remove uses equals on the element type, and only the first match is removed.
		// Duplicates can exist because the add methods never check for them.
		boolean removed = _startTimeShiftList.remove(vStartTimeShift);
		return removed;
	}

	/**
	 * Method removeTimeSeriesSet.
	 * 
	 * @param vTimeSeriesSet
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeTimeSeriesSet(TimeSeriesSetComplexType vTimeSeriesSet) {
		boolean removed = _timeSeriesSetList.remove(vTimeSeriesSet);
		return removed;
	}

	/**
	 * Method removeTolerance.
	 * 
	 * @param vTolerance
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeTolerance(TimeStampToleranceComplexType vTolerance) {
		boolean removed = _toleranceList.remove(vTolerance);
		return removed;
	}

	/**
	 * Method removeTraceValue.
	 * 
	 * @param vTraceValue
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeTraceValue(double vTraceValue) {
		// Double.equals compares bit patterns, so NaN matches NaN but 0.0 and -0.0 differ. Only
		// the first matching entry goes, and false means nothing was equal.
		boolean removed = _traceValueList.remove(new Double(vTraceValue));
		return removed;
	}

	/**
	 * Sets the value of field 'backupFolder'.
	 * 
	 * @param backupFolder
	 *            the value of field 'backupFolder'.
	 */
	public void setBackupFolder(String backupFolder) {
		this._backupFolder = backupFolder;
	}

	/**
	 * Sets the value of field 'dataFeedId'.
	 * 
	 * @param dataFeedId
	 *            the value of field 'dataFeedId'.
	 */
	public void setDataFeedId(String dataFeedId) {
		this._dataFeedId = dataFeedId;
	}

	/**
	 * Sets the value of field 'failedFolder'.
	 * 
	 * @param failedFolder
	 *            the value of field 'failedFolder'.
	 */
	public void setFailedFolder(String failedFolder) {
		this._failedFolder = failedFolder;
	}

	/**
	 * Sets the value of field 'flagConversionsId'.
	 * 
	 * @param flagConversionsId
	 *            the value of field 'flagConversionsId'.
	 */
	public void setFlagConversionsId(String flagConversionsId) {
		this._flagConversionsId = flagConversionsId;
	}

	/**
	 * Sets the value of field 'folder'.
	 * 
	 * @param folder
	 *            the value of field 'folder'.
	 */
	public void setFolder(String folder) {
		// This setter does no checking, so null or an empty string is stored as it is.
		this._folder = folder;
	}

	/**
	 * Sets the value of field 'idMapId'.
	 * 
	 * @param idMapId
	 *            the value of field 'idMapId'.
	 */
	public void setIdMapId(String idMapId) {
		this._idMapId = idMapId;
	}

	/**
	 * Sets the value of field 'importTimeZone'.
	 * 
	 * @param importTimeZone
	 *            the value of field 'importTimeZone'.
	 */
	public void setImportTimeZone(TimeZoneComplexType importTimeZone) {
		this._importTimeZone = importTimeZone;
	}

	/**
	 * Sets the value of field 'importType'.
	 * 
	 * @param importType
	 *            the value of field 'importType'.
	 */
	public void setImportType(ImportTypeType importType) {
		this._importType = importType;
	}

	/**
	 * Method setMissingValue.
	 * 
	 * @param index
	 * @param vMissingValue
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setMissingValue(int index, float vMissingValue) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _missingValueList.size()) { throw new IndexOutOfBoundsException(); }
		// set overwrites the entry at index and does not grow the list. The list size is
		// unchanged.
		_missingValueList.set(index, new Float(vMissingValue));
	}

	/**
	 * Method setMissingValue.
	 * 
	 * @param missingValueArray
	 */
	public void setMissingValue(float[] missingValueArray) {
		// -- copy array
		_missingValueList.clear();

		// The list is cleared before the array is read. A null array therefore leaves the list
		// empty and then throws NullPointerException. For example, passing {-999f, -9999f} gives a
		// count of 2, and a later one-element array gives a count of 1, not 3.
		for (int i = 0; i < missingValueArray.length; i++) {
			_missingValueList.add(new Float(missingValueArray[i]));
		}
	}

	/**
	 * Method setStartTimeShift.
	 * 
	 * @param index
	 * @param vStartTimeShift
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setStartTimeShift(int index, StartTimeShiftComplexType vStartTimeShift)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _startTimeShiftList.size()) { throw new IndexOutOfBoundsException(); }
		_startTimeShiftList.set(index, vStartTimeShift);
	}

	/**
	 * Method setStartTimeShift.
	 * 
	 * @param startTimeShiftArray
	 */
	public void setStartTimeShift(StartTimeShiftComplexType[] startTimeShiftArray) {
		// -- copy array
		_startTimeShiftList.clear();

		// This replaces the whole list rather than appending. Null elements in the array are
		// stored as they are, and getStartTimeShift(int) will then return null for them.
		for (int i = 0; i < startTimeShiftArray.length; i++) {
			_startTimeShiftList.add(startTimeShiftArray[i]);
		}
	}

	/**
	 * Method setTimeSeriesSet.
	 * 
	 * @param index
	 * @param vTimeSeriesSet
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setTimeSeriesSet(int index, TimeSeriesSetComplexType vTimeSeriesSet)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _timeSeriesSetList.size()) { throw new IndexOutOfBoundsException(); }
		_timeSeriesSetList.set(index, vTimeSeriesSet);
	}

	/**
	 * Method setTimeSeriesSet.
	 * 
	 * @param timeSeriesSetArray
	 */
	public void setTimeSeriesSet(TimeSeriesSetComplexType[] timeSeriesSetArray) {
		// -- copy array
		_timeSeriesSetList.clear();

		for (int i = 0; i < timeSeriesSetArray.length; i++) {
			_timeSeriesSetList.add(timeSeriesSetArray[i]);
		}
	}

	/**
	 * Method setTolerance.
	 * 
	 * @param index
	 * @param vTolerance
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setTolerance(int index, TimeStampToleranceComplexType vTolerance)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _toleranceList.size()) { throw new IndexOutOfBoundsException(); }
		_toleranceList.set(index, vTolerance);
	}

	/**
	 * Method setTolerance.
	 * 
	 * @param toleranceArray
	 */
	public void setTolerance(TimeStampToleranceComplexType[] toleranceArray) {
		// -- copy array
		_toleranceList.clear();

		for (int i = 0; i < toleranceArray.length; i++) {
			_toleranceList.add(toleranceArray[i]);
		}
	}

	/**
	 * Method setTraceValue.
	 * 
	 * @param index
	 * @param vTraceValue
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setTraceValue(int index, double vTraceValue) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _traceValueList.size()) { throw new IndexOutOfBoundsException(); }
		_traceValueList.set(index, new Double(vTraceValue));
	}

	/**
	 * Method setTraceValue.
	 * 
	 * @param traceValueArray
	 */
	public void setTraceValue(double[] traceValueArray) {
		// -- copy array
		_traceValueList.clear();

		for (int i = 0; i < traceValueArray.length; i++) {
			_traceValueList.add(new Double(traceValueArray[i]));
		}
	}

	/**
	 * Sets the value of field 'unitConversionsId'.
	 * 
	 * @param unitConversionsId
	 *            the value of field 'unitConversionsId'.
	 */
	public void setUnitConversionsId(String unitConversionsId) {
		this._unitConversionsId = unitConversionsId;
	}

	/**
	 * Sets the value of field 'validate'.
	 * 
	 * @param validate
	 *            the value of field 'validate'.
	 */
	public void setValidate(boolean validate) {
		// No range or null rules apply here. Any boolean is accepted.
		this._validate = validate;
		// The presence flag is raised together with the value. Setting false still counts as set,
		// so hasValidate() then returns true while getValidate() returns false.
		this._has_validate = true;
	}

	/**
	 * Method unmarshalImportRunComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled nl.ixvodex.fews.castor.ImportRunComplexType
	 */
	public static nl.ixvodex.fews.castor.ImportRunComplexType unmarshalImportRunComplexType(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// This builds a new instance from the reader and casts it to this class. It never fills or
		// changes an existing object.
		return (nl.ixvodex.fews.castor.ImportRunComplexType) Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.ImportRunComplexType.class, reader);
	}

	/**
	 * Method validate.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A fresh Validator is created on each call, so no validation state is kept between calls.
		// A failure is reported by throwing ValidationException, not by a return value.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
