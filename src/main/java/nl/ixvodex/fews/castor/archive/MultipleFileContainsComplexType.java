package nl.ixvodex.fews.castor.archive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Holds an ordered list of DataFolderContainsComplexType entries written as repeated fileContains
 * elements. The descriptor requires at least one entry, so a new instance fails validation until
 * one is added.
 */
public class MultipleFileContainsComplexType implements java.io.Serializable {
	// ----------------/
	// - Constructors -/
	// ----------------/

	public MultipleFileContainsComplexType() {
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addFileContains.
	 * 
	 * @param vFileContains
	 * @throws IndexOutOfBoundsException
	 *           if the index given is outside bounds
	 */
	public void addFileContains(final DataFolderContainsComplexType vFileContains) throws IndexOutOfBoundsException {
		_fileContainsList.add(vFileContains);
	}

	/**
	 * Method addFileContains.
	 * 
	 * @param index
	 * @param vFileContains
	 * @throws IndexOutOfBoundsException
	 *           if the index given is outside bounds
	 */
	public void addFileContains(final int index, final DataFolderContainsComplexType vFileContains)
			throws IndexOutOfBoundsException {
		// Accepts an index from 0 to the current size. An index equal to the size appends, and
		// later entries shift up by one.
		_fileContainsList.add(index, vFileContains);
	}

	/**
	 * Method clearFileContains.
	 */
	public void clearFileContains() {
		_fileContainsList.clear();
	}

	/**
	 * Method enumerateFileContains.
	 * 
	 * @return an Enumeration over all possible elements of this
	 *         collection
	 */
	public Enumeration enumerateFileContains() {
		// The enumeration walks the live list. Adding or removing entries while it is in use makes
		// the underlying ArrayList iterator fail.
		return new IteratorEnumeration(_fileContainsList.iterator());
	}

	/**
	 * Method getFileContains.
	 * 
	 * @param index
	 * @return the value of the DataFolderContainsComplexType
	 *         at the given index
	 * @throws IndexOutOfBoundsException
	 *           if the index given is outside bounds
	 */
	public DataFolderContainsComplexType getFileContains(final int index) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _fileContainsList.size())
			throw new IndexOutOfBoundsException();

		return (DataFolderContainsComplexType) _fileContainsList.get(index);
	}

	/**
	 * Method getFileContains.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public DataFolderContainsComplexType[] getFileContains() {
		// A zero-length typed array makes toArray allocate a new array of the exact size. Callers
		// can change the result without touching the list.
		final DataFolderContainsComplexType[] array = new DataFolderContainsComplexType[0];
		return (DataFolderContainsComplexType[]) _fileContainsList
				.toArray(array);
	}

	/**
	 * Method getFileContainsCount.
	 * 
	 * @return the size of this collection
	 */
	public int getFileContainsCount() {
		return _fileContainsList.size();
	}

	public boolean isValid() {
		try {
			// Only ValidationException becomes false. Any other runtime failure from validation
			// still propagates to the caller.
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * @param out
	 * @throws MarshalException
	 *           if object is null or if any SAXException is
	 *           thrown during marshaling
	 * @throws ValidationException
	 *           if this object is an invalid instance according
	 *           to the schema
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * @param handler
	 * @throws IOException
	 *           if an IOException occurs during marshaling
	 * @throws ValidationException
	 *           if this object is an invalid instance according
	 *           to the schema
	 * @throws MarshalException
	 *           if object is null or if any SAXException is
	 *           thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeFileContains.
	 * 
	 * @param vFileContains
	 * @return true if the object was removed from the
	 *         collection.
	 */
	public boolean removeFileContains(final DataFolderContainsComplexType vFileContains) {
		// Removes only the first entry equal to the argument. Further duplicates stay in the list.
		final boolean removed = _fileContainsList.remove(vFileContains);
		return removed;
	}

	/**
	 * Method setFileContains.
	 * 
	 * @param index
	 * @param vFileContains
	 * @throws IndexOutOfBoundsException
	 *           if the index given is outside bounds
	 */
	public void setFileContains(final int index, final DataFolderContainsComplexType vFileContains)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _fileContainsList.size())
			throw new IndexOutOfBoundsException();
		// Replaces the entry in place, so the count stays the same.
		_fileContainsList.set(index, vFileContains);
	}

	/**
	 * Method setFileContains.
	 * 
	 * @param fileContainsArray
	 */
	public void setFileContains(final DataFolderContainsComplexType[] fileContainsArray) {
		// -- copy array
		_fileContainsList.clear();

		// Entries are copied one by one, so later changes to the caller's array do not reach this
		// list. Null elements are added as they are.
		for (int i = 0; i < fileContainsArray.length; i++) {
			_fileContainsList.add(fileContainsArray[i]);
		}
	}

	// ----------/
	// - Fields -/
	// ----------/

	private java.util.ArrayList _fileContainsList;

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws MarshalException
	 *           if object is null or if any SAXException is
	 *           thrown during marshaling
	 * @throws ValidationException
	 *           if this object is an invalid instance according
	 *           to the schema
	 * @return the unmarshaled
	 *         MultipleFileContainsComplexType
	 */
	public static MultipleFileContainsComplexType unmarshalMultipleFileContainsComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (MultipleFileContainsComplexType) Unmarshaller.unmarshal(
				MultipleFileContainsComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws ValidationException
	 *           if this object is an invalid instance according
	 *           to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// Checks this object against its Castor descriptor, including the minimum of one
		// fileContains entry.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

	{
		// Runs before the constructor body, so the list is never null, even for instances Castor
		// creates while unmarshalling.
		_fileContainsList = new ArrayList();
	}

}
