/*
 * Holds three ordered lists that Castor reads from and writes to XML: plain directory strings,
 * all-nodes directory strings and MultipleNodesDirectory objects.
 * ForecasterHelperDirectoriesDescriptor maps each list to a repeated element (directory,
 * allNodesDirectory, multipleNodesDirectory) in that sequence. It wires its list handlers to the
 * getters and single-item adders here, so unmarshalling fills the lists by calling an adder once
 * per element in document order. The two string lists carry rules in that descriptor: at most 255
 * characters and no leading or trailing whitespace. Adds and sets do no content check; the rules
 * are applied by validate.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ForecasterHelperDirectories.
 */
public class ForecasterHelperDirectories implements java.io.Serializable {
	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Field _directoryList
	 */
	private java.util.ArrayList _directoryList;

	/**
	 * Field _allNodesDirectoryList
	 */
	private java.util.ArrayList _allNodesDirectoryList;

	/**
	 * Field _multipleNodesDirectoryList
	 */
	private java.util.ArrayList _multipleNodesDirectoryList;

	// ----------------/
	// - Constructors -
	// ----------------/

	public ForecasterHelperDirectories() {
		super();
		// All three lists are created here so no getter or count ever meets null; a new object
		// reports counts of 0 and returns empty arrays.
		_directoryList = new java.util.ArrayList();
		_allNodesDirectoryList = new java.util.ArrayList();
		_multipleNodesDirectoryList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method addAllNodesDirectory
	 * 
	 * @param vAllNodesDirectory
	 */
	public void addAllNodesDirectory(final java.lang.String vAllNodesDirectory)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end and accepts any string, including an empty or padded one. Such values
		// only fail later in validate, because the descriptor requires a non-whitespace character
		// at each end.
		_allNodesDirectoryList.add(vAllNodesDirectory);
	}

	/**
	 * Method addAllNodesDirectory
	 * 
	 * @param index
	 * @param vAllNodesDirectory
	 */
	public void addAllNodesDirectory(final int index,
			final java.lang.String vAllNodesDirectory)
			throws java.lang.IndexOutOfBoundsException {
		// ArrayList.add inserts before the element at index and shifts the rest right. An index
		// equal to the count appends, and a negative or larger index throws
		// IndexOutOfBoundsException; for a list [a, b], add(1, x) gives [a, x, b].
		_allNodesDirectoryList.add(index, vAllNodesDirectory);
	}

	/**
	 * Method addDirectory
	 * 
	 * @param vDirectory
	 */
	public void addDirectory(final java.lang.String vDirectory)
			throws java.lang.IndexOutOfBoundsException {
		_directoryList.add(vDirectory);
	}

	/**
	 * Method addDirectory
	 * 
	 * @param index
	 * @param vDirectory
	 */
	public void addDirectory(final int index,
			final java.lang.String vDirectory)
			throws java.lang.IndexOutOfBoundsException {
		_directoryList.add(index, vDirectory);
	}

	/**
	 * Method addMultipleNodesDirectory
	 * 
	 * @param vMultipleNodesDirectory
	 */
	public void addMultipleNodesDirectory(
			final nl.ixvodex.fews.castor.MultipleNodesDirectory vMultipleNodesDirectory)
			throws java.lang.IndexOutOfBoundsException {
		// Stores the reference itself, so later changes to the passed MultipleNodesDirectory show
		// up when this object is marshalled.
		_multipleNodesDirectoryList.add(vMultipleNodesDirectory);
	}

	/**
	 * Method addMultipleNodesDirectory
	 * 
	 * @param index
	 * @param vMultipleNodesDirectory
	 */
	public void addMultipleNodesDirectory(
			final int index,
			final nl.ixvodex.fews.castor.MultipleNodesDirectory vMultipleNodesDirectory)
			throws java.lang.IndexOutOfBoundsException {
		_multipleNodesDirectoryList.add(index, vMultipleNodesDirectory);
	}

	/**
	 * Method clearAllNodesDirectory
	 */
	public void clearAllNodesDirectory() {
		_allNodesDirectoryList.clear();
	}

	/**
	 * Method clearDirectory
	 */
	public void clearDirectory() {
		_directoryList.clear();
	}

	/**
	 * Method clearMultipleNodesDirectory
	 */
	public void clearMultipleNodesDirectory() {
		_multipleNodesDirectoryList.clear();
	}

	/**
	 * Method enumerateAllNodesDirectory
	 */
	public java.util.Enumeration enumerateAllNodesDirectory() {
		// The enumeration reads the live list through its iterator, so adding or removing entries
		// before it is finished makes the next call throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_allNodesDirectoryList
				.iterator());
	}

	/**
	 * Method enumerateDirectory
	 */
	public java.util.Enumeration enumerateDirectory() {
		return new org.exolab.castor.util.IteratorEnumeration(_directoryList
				.iterator());
	}

	/**
	 * Method enumerateMultipleNodesDirectory
	 */
	public java.util.Enumeration enumerateMultipleNodesDirectory() {
		return new org.exolab.castor.util.IteratorEnumeration(
				_multipleNodesDirectoryList.iterator());
	}

	/**
	 * Method getAllNodesDirectory
	 * 
	 * @param index
	 */
	public java.lang.String getAllNodesDirectory(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _allNodesDirectoryList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (java.lang.String) _allNodesDirectoryList.get(index);
	}

	/**
	 * Method getAllNodesDirectory
	 */
	public java.lang.String[] getAllNodesDirectory() {
		// Copies the current entries into a new array of exactly the list size. An empty list
		// yields a zero-length array, never null, and writing into the returned array leaves this
		// object unchanged.
		int size = _allNodesDirectoryList.size();
		java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) _allNodesDirectoryList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getAllNodesDirectoryCount
	 */
	public int getAllNodesDirectoryCount() {
		return _allNodesDirectoryList.size();
	}

	/**
	 * Method getDirectory
	 * 
	 * @param index
	 */
	public java.lang.String getDirectory(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _directoryList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (java.lang.String) _directoryList.get(index);
	}

	/**
	 * Method getDirectory
	 */
	public java.lang.String[] getDirectory() {
		int size = _directoryList.size();
		java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) _directoryList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getDirectoryCount
	 */
	public int getDirectoryCount() {
		return _directoryList.size();
	}

	/**
	 * Method getMultipleNodesDirectory
	 * 
	 * @param index
	 */
	public nl.ixvodex.fews.castor.MultipleNodesDirectory getMultipleNodesDirectory(
			final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _multipleNodesDirectoryList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.MultipleNodesDirectory) _multipleNodesDirectoryList
				.get(index);
	}

	/**
	 * Method getMultipleNodesDirectory
	 */
	public nl.ixvodex.fews.castor.MultipleNodesDirectory[] getMultipleNodesDirectory() {
		int size = _multipleNodesDirectoryList.size();
		nl.ixvodex.fews.castor.MultipleNodesDirectory[] mArray = new nl.ixvodex.fews.castor.MultipleNodesDirectory[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.MultipleNodesDirectory) _multipleNodesDirectoryList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getMultipleNodesDirectoryCount
	 */
	public int getMultipleNodesDirectoryCount() {
		return _multipleNodesDirectoryList.size();
	}

	/**
	 * Method isValid
	 */
	public boolean isValid() {
		try {
			// Runs the full check and turns only a ValidationException into false; any other
			// exception thrown while validating passes through to the caller.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Castor finds the class descriptor and writes the lists as elements in its sequence
		// order: all directory elements, then allNodesDirectory, then multipleNodesDirectory.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeAllNodesDirectory
	 * 
	 * @param vAllNodesDirectory
	 */
	public boolean removeAllNodesDirectory(
			final java.lang.String vAllNodesDirectory) {
		// ArrayList.remove(Object) drops only the first entry equal to the argument by equals.
		// With duplicates [a, a], one call leaves [a], and false means nothing matched.
		boolean removed = _allNodesDirectoryList.remove(vAllNodesDirectory);
		return removed;
	}

	/**
	 * Method removeDirectory
	 * 
	 * @param vDirectory
	 */
	public boolean removeDirectory(final java.lang.String vDirectory) {
		boolean removed = _directoryList.remove(vDirectory);
		return removed;
	}

	/**
	 * Method removeMultipleNodesDirectory
	 * 
	 * @param vMultipleNodesDirectory
	 */
	public boolean removeMultipleNodesDirectory(
			final nl.ixvodex.fews.castor.MultipleNodesDirectory vMultipleNodesDirectory) {
		boolean removed = _multipleNodesDirectoryList
				.remove(vMultipleNodesDirectory);
		return removed;
	}

	/**
	 * Method setAllNodesDirectory
	 * 
	 * @param index
	 * @param vAllNodesDirectory
	 */
	public void setAllNodesDirectory(final int index,
			final java.lang.String vAllNodesDirectory)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _allNodesDirectoryList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces the entry in place, so the count stays the same.
		_allNodesDirectoryList.set(index, vAllNodesDirectory);
	}

	/**
	 * Method setAllNodesDirectory
	 * 
	 * @param vAllNodesDirectoryArray
	 */
	public void setAllNodesDirectory(
			final java.lang.String[] vAllNodesDirectoryArray) {
		// -- copy array
		_allNodesDirectoryList.clear();
		// The list is cleared before the loop reads the array length, so a null array leaves this
		// list empty and then throws NullPointerException. The strings are copied one by one, so
		// later changes to the caller's array do not reach the list.
		for (int i = 0; i < vAllNodesDirectoryArray.length; i++) {
			_allNodesDirectoryList.add(vAllNodesDirectoryArray[i]);
		}
	}

	/**
	 * Method setDirectory
	 * 
	 * @param index
	 * @param vDirectory
	 */
	public void setDirectory(final int index,
			final java.lang.String vDirectory)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _directoryList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_directoryList.set(index, vDirectory);
	}

	/**
	 * Method setDirectory
	 * 
	 * @param vDirectoryArray
	 */
	public void setDirectory(final java.lang.String[] vDirectoryArray) {
		// -- copy array
		_directoryList.clear();
		for (int i = 0; i < vDirectoryArray.length; i++) {
			_directoryList.add(vDirectoryArray[i]);
		}
	}

	/**
	 * Method setMultipleNodesDirectory
	 * 
	 * @param index
	 * @param vMultipleNodesDirectory
	 */
	public void setMultipleNodesDirectory(
			final int index,
			final nl.ixvodex.fews.castor.MultipleNodesDirectory vMultipleNodesDirectory)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _multipleNodesDirectoryList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_multipleNodesDirectoryList.set(index, vMultipleNodesDirectory);
	}

	/**
	 * Method setMultipleNodesDirectory
	 * 
	 * @param vMultipleNodesDirectoryArray
	 */
	public void setMultipleNodesDirectory(
			final nl.ixvodex.fews.castor.MultipleNodesDirectory[] vMultipleNodesDirectoryArray) {
		// -- copy array
		_multipleNodesDirectoryList.clear();
		for (int i = 0; i < vMultipleNodesDirectoryArray.length; i++) {
			_multipleNodesDirectoryList.add(vMultipleNodesDirectoryArray[i]);
		}
	}

	/**
	 * Method unmarshalForecasterHelperDirectories
	 * 
	 * @param reader
	 */
	public static nl.ixvodex.fews.castor.ForecasterHelperDirectories unmarshalForecasterHelperDirectories(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Creates a new instance and fills it by calling the adders for each element read; the
		// cast holds because the class itself is passed as the target type.
		return (nl.ixvodex.fews.castor.ForecasterHelperDirectories) Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.ForecasterHelperDirectories.class,
						reader);
	}

	/**
	 * Method validate
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A fresh Castor Validator checks each field against the rules in the class descriptor.
		// For example, a directory value of " /data" fails the whitespace pattern, and a
		// 256-character one fails the length limit.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
