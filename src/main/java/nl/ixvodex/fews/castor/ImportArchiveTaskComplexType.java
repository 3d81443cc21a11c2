/*
 * Describes an archive import task as two separate ordered string lists, task run ids and import
 * file paths, plus an optional importFromFile flag, all mapped to XML through Castor. The two
 * lists have matching accessors: append, insert, indexed get and set, copy to an array, replace
 * from an array, remove by value, count and enumerate. Neither list affects the other. The flag
 * defaults to false; setImportFromFile also marks it present, and deleteImportFromFile clears only
 * that mark, leaving the stored value as it was.
 */
package nl.ixvodex.fews.castor;

/**
 * 
 *         Import task for a set of archived runs.
 * 
 */
public class ImportArchiveTaskComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * List of task run id's.
	 */
	private java.util.ArrayList _taskRunIdList;

	/**
	 * List of import files.
	 */
	private java.util.ArrayList _importFileList;

	/**
	 * Whether to import from file. Default value is false.
	 */
	private boolean _importFromFile = false;

	/**
	 * keeps track of state for field: _importFromFile
	 */
	private boolean _has_importFromFile;

	// ----------------/
	// - Constructors -
	// ----------------/

	public ImportArchiveTaskComplexType() {
		super();
		_taskRunIdList = new java.util.ArrayList();
		// Both lists are created here, so their methods never meet a null list.
		_importFileList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -
	// -----------/

	public void addImportFile(final java.lang.String vImportFile)
			throws java.lang.IndexOutOfBoundsException {
		// Appends the path unchanged; null and duplicate strings are kept.
		_importFileList.add(vImportFile);
	}

	public void addImportFile(final int index,
			final java.lang.String vImportFile)
			throws java.lang.IndexOutOfBoundsException {
		// Index may range from 0 to size; index equal to size appends, and anything else out of
		// range throws from ArrayList.
		_importFileList.add(index, vImportFile);
	}

	public void addTaskRunId(final java.lang.String vTaskRunId)
			throws java.lang.IndexOutOfBoundsException {
		_taskRunIdList.add(vTaskRunId);
	}

	public void addTaskRunId(final int index, final java.lang.String vTaskRunId)
			throws java.lang.IndexOutOfBoundsException {
		_taskRunIdList.add(index, vTaskRunId);
	}

	public void clearImportFile() {
		_importFileList.clear();
	}

	public void clearTaskRunId() {
		_taskRunIdList.clear();
	}

	public void deleteImportFromFile() {
		// Only the presence mark is cleared; getImportFromFile keeps returning the last value set,
		// for example true after setImportFromFile(true) then deleteImportFromFile().
		this._has_importFromFile = false;
	}

	public java.util.Enumeration enumerateImportFile() {
		// The enumeration reads the live list, so editing the list during enumeration can make the
		// iterator throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(
				_importFileList.iterator());
	}

	public java.util.Enumeration enumerateTaskRunId() {
		return new org.exolab.castor.util.IteratorEnumeration(
				_taskRunIdList.iterator());
	}

	public java.lang.String getImportFile(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _importFileList.size()) {
			// Rejects negative indexes and indexes past the size; at exactly the size, the list's
			// get throws IndexOutOfBoundsException instead.
			throw new IndexOutOfBoundsException();
		}

		return (java.lang.String) _importFileList.get(index);
	}

	public java.lang.String[] getImportFile() {
		final int size = _importFileList.size();
		// Copies into a new array, so changing the array does not change the list; with an empty
		// list the result has length 0.
		final java.lang.String[] mArray = new java.lang.String[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) _importFileList.get(index);
		}

		return mArray;
	}

	public int getImportFileCount() {
		return _importFileList.size();
	}

	/**
	 * Returns the value of field 'importFromFile'.
	 * 
	 * @return the value of field 'ImportFromFile'.
	 */
	public boolean getImportFromFile() {
		// Returns false when the flag was never set; use hasImportFromFile to tell "unset" from
		// "set to false".
		return this._importFromFile;
	}

	public java.lang.String getTaskRunId(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _taskRunIdList.size()) {
			// Same bounds rule as getImportFile: negative or past size throws here, and equal to
			// size throws from the list.
			throw new IndexOutOfBoundsException();
		}

		return (java.lang.String) _taskRunIdList.get(index);
	}

	public java.lang.String[] getTaskRunId() {
		final int size = _taskRunIdList.size();
		final java.lang.String[] mArray = new java.lang.String[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) _taskRunIdList.get(index);
		}

		return mArray;
	}

	public int getTaskRunIdCount() {
		// Counts entries, duplicates included.
		return _taskRunIdList.size();
	}

	public boolean hasImportFromFile() {
		return this._has_importFromFile;
	}

	public boolean isValid() {
		try {
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			// Turns ValidationException into false; other runtime exceptions still propagate.
			return false;
		}

		return true;
	}

	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {

		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {

		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public boolean removeImportFile(final java.lang.String vImportFile) {
		// Uses String equality and removes only the first match; for example, with ["a","a"] one
		// call leaves ["a"] and returns true.
		final boolean removed = _importFileList.remove(vImportFile);
		return removed;
	}

	public boolean removeTaskRunId(final java.lang.String vTaskRunId) {
		final boolean removed = _taskRunIdList.remove(vTaskRunId);
		return removed;
	}

	public void setImportFile(final int index,
			final java.lang.String vImportFile)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _importFileList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Overwrites in place; the list size does not change.
		_importFileList.set(index, vImportFile);
	}

	public void setImportFile(final java.lang.String[] importFileArray) {
		// -- copy array
		_importFileList.clear();

		// The list is cleared before the loop, so a null array throws NullPointerException and
		// leaves the list empty.
		for (int i = 0; i < importFileArray.length; i++) {
			_importFileList.add(importFileArray[i]);
		}
	}

	/**
	 * Sets the value of field 'importFromFile'.
	 * 
	 * @param importFromFile
	 *            the value of field 'importFromFile'.
	 */
	public void setImportFromFile(final boolean importFromFile) {
		this._importFromFile = importFromFile;
		// Setting the presence mark here is what lets hasImportFromFile report true, even when the
		// value set is false.
		this._has_importFromFile = true;
	}

	public void setTaskRunId(final int index,
			final java.lang.String vTaskRunId)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _taskRunIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_taskRunIdList.set(index, vTaskRunId);
	}

	public void setTaskRunId(final java.lang.String[] taskRunIdArray) {
		// -- copy array
		_taskRunIdList.clear();

		// Replaces the whole list; copying element by element means later changes to the array do
		// not reach the list.
		for (int i = 0; i < taskRunIdArray.length; i++) {
			_taskRunIdList.add(taskRunIdArray[i]);
		}
	}

	public static ImportArchiveTaskComplexType unmarshalImportArchiveTaskComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Builds a new instance from the reader's XML; malformed or invalid input raises
		// MarshalException or ValidationException.
		return (ImportArchiveTaskComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.ImportArchiveTaskComplexType.class,
						reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A fresh Validator is used on each call, so no state is kept between validations.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
