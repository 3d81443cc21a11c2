package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.types.ImportTypeType;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ImportRunComplexType.
 * 
 */
public class ImportRunComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Folder containing the files to import.
     * 
     */
    private java.lang.String _folder;

    /**
     * Failed files should be moved to this folder.
     * 
     */
    private java.lang.String _failedFolder;

    /**
     * Imported files should be moved to this folder.
     * 
     */
    private java.lang.String _backupFolder;

    /**
     * Flag which indicates if the imported XML file should
     * be validated.
     * 
     */
    private boolean _validate;

    /**
     * keeps track of state for field: _validate
     */
    private boolean _has_validate;

    /**
     * The id of the IdMap to use.
     * 
     */
    private java.lang.String _idMapId;

    /**
     * The id of the UnitConversions element to use.
     * 
     */
    private java.lang.String _unitConversionsId;

    /**
     * The id of the FlagConversions element to use.
     * 
     */
    private java.lang.String _flagConversionsId;

    /**
     * Field _toleranceList.
     */
    private ArrayList _toleranceList;

    /**
     * Field _startTimeShiftList.
     */
    private ArrayList _startTimeShiftList;

    /**
     * Field _timeSeriesSetList.
     */
    private ArrayList _timeSeriesSetList;

    /**
     * Field _importType.
     */
    private ImportTypeType _importType;

    /**
     * The timezone of the time stamps in the imported file.
     * 
     */
    private TimeZoneComplexType _importTimeZone;

    /**
     * Id of the datafeed to import.
     * 
     */
    private java.lang.String _dataFeedId;

    /**
     * Field _missingValueList.
     */
    private ArrayList _missingValueList;

    /**
     * Field _traceValueList.
     */
    private ArrayList _traceValueList;


    //----------------/
    //- Constructors -/
    //----------------/

    public ImportRunComplexType() {
        // All five lists are created here, so every list accessor works on a new object without
        // null checks. An empty list gives a count of 0 and a zero-length array from the array
        // getters.
        super();
        _toleranceList = new ArrayList();
        _startTimeShiftList = new ArrayList();
        _timeSeriesSetList = new ArrayList();
        _missingValueList = new ArrayList();
        _traceValueList = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vMissingValue
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMissingValue(float vMissingValue)
            throws IndexOutOfBoundsException {
        // The list is raw and holds boxed Float objects. Every getter casts entries back to Float,
        // so anything put into this list must be a Float, which every adder and setter of it
        // keeps.
        _missingValueList.add(new Float(vMissingValue));
    }

    /**
     * 
     * 
     * @param index
     * @param vMissingValue
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMissingValue(int index, float vMissingValue)
            throws IndexOutOfBoundsException {
        // ArrayList accepts an insert index from 0 up to the current size. With 2 entries, index 2
        // appends and index 3 throws IndexOutOfBoundsException.
        _missingValueList.add(index, new Float(vMissingValue));
    }

    /**
     * 
     * 
     * @param vStartTimeShift
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addStartTimeShift(StartTimeShiftComplexType vStartTimeShift)
        throws IndexOutOfBoundsException
    {
        // No null check is made here. A null entry is stored and later handed back as it is by the
        // getters and the array copy.
        _startTimeShiftList.add(vStartTimeShift);
    }

    /**
     * 
     * 
     * @param index
     * @param vStartTimeShift
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addStartTimeShift(int index, StartTimeShiftComplexType vStartTimeShift)
        throws IndexOutOfBoundsException
    {
        _startTimeShiftList.add(index, vStartTimeShift);
    }

    /**
     * 
     * 
     * @param vTimeSeriesSet
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesSet(TimeSeriesSetComplexType vTimeSeriesSet)
        throws IndexOutOfBoundsException
    {
        _timeSeriesSetList.add(vTimeSeriesSet);
    }

    /**
     * 
     * 
     * @param index
     * @param vTimeSeriesSet
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesSet(int index, TimeSeriesSetComplexType vTimeSeriesSet)
        throws IndexOutOfBoundsException
    {
        _timeSeriesSetList.add(index, vTimeSeriesSet);
    }

    /**
     * 
     * 
     * @param vTolerance
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTolerance(TimeStampToleranceComplexType vTolerance)
        throws IndexOutOfBoundsException
    {
        _toleranceList.add(vTolerance);
    }

    /**
     * 
     * 
     * @param index
     * @param vTolerance
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTolerance(int index, TimeStampToleranceComplexType vTolerance)
        throws IndexOutOfBoundsException
    {
        _toleranceList.add(index, vTolerance);
    }

    /**
     * 
     * 
     * @param vTraceValue
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTraceValue(double vTraceValue)
            throws IndexOutOfBoundsException {
        // Trace values are kept as boxed Double, at double precision, unlike missing values, which
        // are Float. The getters cast to Double, so only Double may enter this list.
        _traceValueList.add(new Double(vTraceValue));
    }

    /**
     * 
     * 
     * @param index
     * @param vTraceValue
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTraceValue(int index, double vTraceValue)
            throws IndexOutOfBoundsException {
        // The insert index runs from 0 to size inclusive, as for the other indexed adders.
        _traceValueList.add(index, new Double(vTraceValue));
    }

    /**
     * Method clearMissingValue.
     */
    public void clearMissingValue() {
        _missingValueList.clear();
    }

    /**
     * Method clearStartTimeShift.
     */
    public void clearStartTimeShift() {
        _startTimeShiftList.clear();
    }

    /**
     * Method clearTimeSeriesSet.
     */
    public void clearTimeSeriesSet() {
        _timeSeriesSetList.clear();
    }

    /**
     * Method clearTolerance.
     */
    public void clearTolerance() {
        _toleranceList.clear();
    }

    /**
     * Method clearTraceValue.
     */
    public void clearTraceValue() {
        _traceValueList.clear();
    }

    /**
     * Method deleteValidate.
     */
    public void deleteValidate() {
        // This clears only the "was set" marker and leaves _validate as it was. getValidate after
        // deleteValidate still returns the last value set, so only hasValidate tells an unset flag
        // apart from one set to false.
        this._has_validate= false;
    }

    /**
     * Method enumerateMissingValue.
     * 
     * @return Enumeration
     */
    public Enumeration enumerateMissingValue() {
        // This wraps the list's own iterator, so it reads the live list, not a copy. Adding or
        // removing entries while enumerating can make ArrayList's iterator throw
        // ConcurrentModificationException.
        return new IteratorEnumeration(_missingValueList.iterator());
    }

    /**
     * Method enumerateStartTimeShift.
     * 
     * @return Enumeration
     */
    public Enumeration enumerateStartTimeShift() {
        return new IteratorEnumeration(_startTimeShiftList.iterator());
    }

    /**
     * Method enumerateTimeSeriesSet.
     * 
     * @return Enumeration
     */
    public Enumeration enumerateTimeSeriesSet() {
        return new IteratorEnumeration(_timeSeriesSetList.iterator());
    }

    /**
     * Method enumerateTolerance.
     * 
     * @return Enumeration
     */
    public Enumeration enumerateTolerance() {
        return new IteratorEnumeration(_toleranceList.iterator());
    }

    /**
     * Method enumerateTraceValue.
     * 
     * @return Enumeration
     */
    public Enumeration enumerateTraceValue() {
        return new IteratorEnumeration(_traceValueList.iterator());
    }

    /**
     * Returns the value of field 'backupFolder'.
     * 
     * @return the value of field 'BackupFolder'.
     */
    public java.lang.String getBackupFolder()
    {
        return this._backupFolder;
    }

    /**
     * Returns the value of field 'dataFeedId'.
     * 
     * @return the value of field 'DataFeedId'.
     */
    public java.lang.String getDataFeedId()
    {
        return this._dataFeedId;
    }

    /**
     * Returns the value of field 'failedFolder'.
     * 
     * @return the value of field 'FailedFolder'.
     */
    public java.lang.String getFailedFolder()
    {
        return this._failedFolder;
    }

    /**
     * Returns the value of field 'flagConversionsId'.
     * 
     * @return the value of field 'FlagConversionsId'.
     */
    public java.lang.String getFlagConversionsId()
    {
        return this._flagConversionsId;
    }

    /**
     * Returns the value of field 'folder'.
     * 
     * @return the value of field 'Folder'.
     */
    public java.lang.String getFolder()
    {
        return this._folder;
    }

    /**
     * Returns the value of field 'idMapId'.
     * 
     * @return the value of field 'IdMapId'.
     */
    public java.lang.String getIdMapId()
    {
        return this._idMapId;
    }

    /**
     * Returns the value of field 'importTimeZone'.
     * 
     * @return the value of field 'ImportTimeZone'.
     */
    public TimeZoneComplexType getImportTimeZone()
    {
        return this._importTimeZone;
    }

    /**
     * Returns the value of field 'importType'.
     * 
     * @return the value of field 'ImportType'.
     */
    public ImportTypeType getImportType()
    {
        return this._importType;
    }

    /**
     * Method getMissingValue.
     * 
     * @param index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return float
     */
    public float getMissingValue(int index)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _missingValueList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast relies on every entry being a Float, which all writers of this list ensure.
        return ((Float) _missingValueList.get(index)).floatValue();
    }

    /**
     * Method getMissingValue.Returns the contents of the
     * collection in an Array.
     * 
     * @return float[]
     */
    public float[] getMissingValue() {
        int size = _missingValueList.size();
        float[] mArray = new float[size];
        for (int index = 0; index < size; index++) {
            // The values are unboxed into a new array, so later writes to the returned array never
            // reach the list.
            mArray[index] = ((Float) _missingValueList.get(index)).floatValue();
        }
        return mArray;
    }

    /**
     * Method getMissingValueCount.
     * 
     * @return int
     */
    public int getMissingValueCount() {
        return _missingValueList.size();
    }

    /**
     * Method getStartTimeShift.
     * 
     * @param index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return StartTimeShiftComplexType
     */
    public StartTimeShiftComplexType getStartTimeShift(int index)
        throws IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _startTimeShiftList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (StartTimeShiftComplexType) _startTimeShiftList.get(index);
    }

    /**
     * Method getStartTimeShift.Returns the contents of the
     * collection in an Array.
     * 
     * @return StartTimeShiftComplexType[]
     */
    public StartTimeShiftComplexType[] getStartTimeShift() {
        int size = _startTimeShiftList.size();
        StartTimeShiftComplexType[] mArray = new StartTimeShiftComplexType[size];
        for (int index = 0; index < size; index++) {
            // This is a new array, but it holds the same element objects as the list. Changing an
            // element through it changes the one held here too.
            mArray[index] = (StartTimeShiftComplexType) _startTimeShiftList.get(index);
        }
        return mArray;
    }

    /**
     * Method getStartTimeShiftCount.
     * 
     * @return int
     */
    public int getStartTimeShiftCount() {
        return _startTimeShiftList.size();
    }

    /**
     * Method getTimeSeriesSet.
     * 
     * @param index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return TimeSeriesSetComplexType
     */
    public TimeSeriesSetComplexType getTimeSeriesSet(int index)
        throws IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _timeSeriesSetList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
    }

    /**
     * Method getTimeSeriesSet.Returns the contents of the
     * collection in an Array.
     * 
     * @return TimeSeriesSetComplexType[]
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
     * @return int
     */
    public int getTimeSeriesSetCount() {
        return _timeSeriesSetList.size();
    }

    /**
     * Method getTolerance.
     * 
     * @param index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return TimeStampToleranceComplexType
     */
    public TimeStampToleranceComplexType getTolerance(int index)
        throws IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _toleranceList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (TimeStampToleranceComplexType) _toleranceList.get(index);
    }

    /**
     * Method getTolerance.Returns the contents of the collection
     * in an Array.
     * 
     * @return TimeStampToleranceComplexType[]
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
     * @return int
     */
    public int getToleranceCount() {
        return _toleranceList.size();
    }

    /**
     * Method getTraceValue.
     * 
     * @param index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return double
     */
    public double getTraceValue(int index)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _traceValueList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast relies on every entry being a Double, which all writers of this list ensure.
        return ((Double) _traceValueList.get(index)).doubleValue();
    }

    /**
     * Method getTraceValue.Returns the contents of the collection
     * in an Array.
     * 
     * @return double[]
     */
    public double[] getTraceValue() {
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
     * @return int
     */
    public int getTraceValueCount() {
        return _traceValueList.size();
    }

    /**
     * Returns the value of field 'unitConversionsId'.
     * 
     * @return the value of field 'UnitConversionsId'.
     */
    public java.lang.String getUnitConversionsId()
    {
        return this._unitConversionsId;
    }

    /**
     * Returns the value of field 'validate'. The field 'validate'
     * has the following description: Flag which indicates if the
     * imported XML file should
     * be validated.
     * 
     * @return the value of field 'Validate'.
     */
    public boolean getValidate()
    {
        // If setValidate was never called this returns the boolean default false. Check
        // hasValidate to tell that apart from an explicit false.
        return this._validate;
    }

    /**
     * Method hasValidate.
     * 
     * @return boolean
     */
    public boolean hasValidate() {
        return this._has_validate;
    }

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid() {
        try {
            // Any validation failure becomes false, and the exception and its message are dropped.
            // Call validate() directly to learn which rule failed.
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
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // This can fail with ValidationException as well as MarshalException, so an object that
        // fails isValid may not be written.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeMissingValue.
     * 
     * @param vMissingValue
     * @return boolean
     */
    public boolean removeMissingValue(float vMissingValue) {
        // Float.equals compares bit patterns, so removing NaN does match a stored NaN, but
        // removing -0.0f does not match a stored 0.0f. Only the first equal entry is removed, and
        // false means nothing matched.
        boolean removed = _missingValueList.remove(new Float(vMissingValue));
        return removed;
    }

    /**
     * Method removeStartTimeShift.
     * 
     * @param vStartTimeShift
     * @return boolean
     */
    public boolean removeStartTimeShift(StartTimeShiftComplexType vStartTimeShift) {
        // ArrayList.remove drops only the first element equal to the argument, so a duplicate
        // added twice needs two calls.
        boolean removed = _startTimeShiftList.remove(vStartTimeShift);
        return removed;
    }

    /**
     * Method removeTimeSeriesSet.
     * 
     * @param vTimeSeriesSet
     * @return boolean
     */
    public boolean removeTimeSeriesSet(TimeSeriesSetComplexType vTimeSeriesSet) {
        boolean removed = _timeSeriesSetList.remove(vTimeSeriesSet);
        return removed;
    }

    /**
     * Method removeTolerance.
     * 
     * @param vTolerance
     * @return boolean
     */
    public boolean removeTolerance(TimeStampToleranceComplexType vTolerance) {
        boolean removed = _toleranceList.remove(vTolerance);
        return removed;
    }

    /**
     * Method removeTraceValue.
     * 
     * @param vTraceValue
     * @return boolean
     */
    public boolean removeTraceValue(double vTraceValue) {
        // Double.equals follows the same bit-pattern rule: NaN matches NaN, and -0.0 and 0.0 are
        // different values here. Only the first equal entry goes.
        boolean removed = _traceValueList.remove(new Double(vTraceValue));
        return removed;
    }

    /**
     * Sets the value of field 'backupFolder'.
     * 
     * @param backupFolder the value of field 'backupFolder'.
     */
    public void setBackupFolder(java.lang.String backupFolder)
    {
        this._backupFolder = backupFolder;
    }

    /**
     * Sets the value of field 'dataFeedId'.
     * 
     * @param dataFeedId the value of field 'dataFeedId'.
     */
    public void setDataFeedId(java.lang.String dataFeedId)
    {
        this._dataFeedId = dataFeedId;
    }

    /**
     * Sets the value of field 'failedFolder'.
     * 
     * @param failedFolder the value of field 'failedFolder'.
     */
    public void setFailedFolder(java.lang.String failedFolder)
    {
        this._failedFolder = failedFolder;
    }

    /**
     * Sets the value of field 'flagConversionsId'.
     * 
     * @param flagConversionsId the value of field
     * 'flagConversionsId'.
     */
    public void setFlagConversionsId(java.lang.String flagConversionsId)
    {
        this._flagConversionsId = flagConversionsId;
    }

    /**
     * Sets the value of field 'folder'.
     * 
     * @param folder the value of field 'folder'.
     */
    public void setFolder(java.lang.String folder)
    {
        this._folder = folder;
    }

    /**
     * Sets the value of field 'idMapId'.
     * 
     * @param idMapId the value of field 'idMapId'.
     */
    public void setIdMapId(java.lang.String idMapId)
    {
        this._idMapId = idMapId;
    }

    /**
     * Sets the value of field 'importTimeZone'.
     * 
     * @param importTimeZone the value of field 'importTimeZone'.
     */
    public void setImportTimeZone(TimeZoneComplexType importTimeZone)
    {
        this._importTimeZone = importTimeZone;
    }

    /**
     * Sets the value of field 'importType'.
     * 
     * @param importType the value of field 'importType'.
     */
    public void setImportType(ImportTypeType importType)
    {
        this._importType = importType;
    }

    /**
     * 
     * 
     * @param index
     * @param vMissingValue
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setMissingValue(int index, float vMissingValue)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _missingValueList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // set replaces the entry in place and does not shift the others. The value is boxed to
        // match the Float-only rule of this list.
        _missingValueList.set(index, new Float(vMissingValue));
    }

    /**
     * 
     * 
     * @param vMissingValueArray
     */
    public void setMissingValue(float[] vMissingValueArray) {
        //-- copy array
        _missingValueList.clear();

        // The list was cleared first, so this replaces the contents instead of appending. A null
        // array throws NullPointerException at .length after the list has already been emptied.
        // The values are copied, so later edits to the array do not reach the list.
        for (int i = 0; i < vMissingValueArray.length; i++) {
            _missingValueList.add(new Float(vMissingValueArray[i]));
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vStartTimeShift
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setStartTimeShift(int index, StartTimeShiftComplexType vStartTimeShift)
        throws IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _startTimeShiftList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _startTimeShiftList.set(index, vStartTimeShift);
    }

    /**
     * 
     * 
     * @param vStartTimeShiftArray
     */
    public void setStartTimeShift(StartTimeShiftComplexType[] vStartTimeShiftArray) {
        //-- copy array
        _startTimeShiftList.clear();

        for (int i = 0; i < vStartTimeShiftArray.length; i++) {
            // Only references are copied. The list and the caller's array share the same element
            // objects, and a null slot is stored as null.
            _startTimeShiftList.add(vStartTimeShiftArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vTimeSeriesSet
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTimeSeriesSet(int index, TimeSeriesSetComplexType vTimeSeriesSet)
        throws IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _timeSeriesSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _timeSeriesSetList.set(index, vTimeSeriesSet);
    }

    /**
     * 
     * 
     * @param vTimeSeriesSetArray
     */
    public void setTimeSeriesSet(TimeSeriesSetComplexType[] vTimeSeriesSetArray) {
        //-- copy array
        _timeSeriesSetList.clear();

        for (int i = 0; i < vTimeSeriesSetArray.length; i++) {
            // This replaces the whole list in the same way: cleared first, then filled in array
            // order, which becomes the enumeration and index order.
            _timeSeriesSetList.add(vTimeSeriesSetArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vTolerance
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTolerance(int index, TimeStampToleranceComplexType vTolerance)
        throws IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _toleranceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _toleranceList.set(index, vTolerance);
    }

    /**
     * 
     * 
     * @param vToleranceArray
     */
    public void setTolerance(TimeStampToleranceComplexType[] vToleranceArray) {
        //-- copy array
        _toleranceList.clear();

        for (int i = 0; i < vToleranceArray.length; i++) {
            // Clearing first means an empty array leaves no tolerances, while a null array empties
            // the list and then throws NullPointerException.
            _toleranceList.add(vToleranceArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vTraceValue
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTraceValue(int index, double vTraceValue)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _traceValueList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // This replaces the entry in place, boxed as Double.
        _traceValueList.set(index, new Double(vTraceValue));
    }

    /**
     * 
     * 
     * @param vTraceValueArray
     */
    public void setTraceValue(double[] vTraceValueArray) {
        //-- copy array
        _traceValueList.clear();

        for (int i = 0; i < vTraceValueArray.length; i++) {
            // This replaces the contents after clearing and boxes each value as Double, matching
            // what getTraceValue casts to.
            _traceValueList.add(new Double(vTraceValueArray[i]));
        }
    }

    /**
     * Sets the value of field 'unitConversionsId'.
     * 
     * @param unitConversionsId the value of field
     * 'unitConversionsId'.
     */
    public void setUnitConversionsId(java.lang.String unitConversionsId)
    {
        this._unitConversionsId = unitConversionsId;
    }

    /**
     * Sets the value of field 'validate'. The field 'validate' has
     * the following description: Flag which indicates if the
     * imported XML file should
     * be validated.
     * 
     * @param validate the value of field 'validate'.
     */
    public void setValidate(boolean validate)
    {
        this._validate = validate;
        // The marker is raised for any value, so hasValidate is true after setValidate(false) as
        // well as after setValidate(true).
        this._has_validate = true;
    }

    /**
     * Method unmarshalImportRunComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if the
     * input cannot be unmarshalled
     * @throws org.exolab.castor.xml.ValidationException if the
     * result is an invalid instance according to the schema
     * @return ImportRunComplexType
     */
    public static ImportRunComplexType unmarshalImportRunComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds and fills a new instance from the reader. The cast holds because this
        // class is the one requested. Malformed input surfaces as MarshalException, and a result
        // that breaks the schema as ValidationException.
        return (ImportRunComplexType) Unmarshaller.unmarshal(ImportRunComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        // A new Validator is made on each call. Any broken schema rule is thrown as
        // ValidationException, which isValid turns into false.
        validator.validate(this);
    }

}
