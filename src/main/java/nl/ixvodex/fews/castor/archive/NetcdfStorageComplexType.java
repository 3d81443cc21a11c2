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
 * Holds relative file paths written as repeated relativeFilePath string elements. At least one
 * path is required and each must be non-empty.
 */
public class NetcdfStorageComplexType implements java.io.Serializable {
	// ----------------/
	// - Constructors -/
	// ----------------/

	public NetcdfStorageComplexType() {
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addRelativeFilePath.
	 * 
	 * @param vRelativeFilePath
	 * @throws IndexOutOfBoundsException
	 *           if the index given is outside bounds
	 */
	public void addRelativeFilePath(final String vRelativeFilePath) throws IndexOutOfBoundsException {
		_relativeFilePathList.add(vRelativeFilePath);
	}

	/**
	 * Method addRelativeFilePath.
	 * 
	 * @param index
	 * @param vRelativeFilePath
	 * @throws IndexOutOfBoundsException
	 *           if the index given is outside bounds
	 */
	public void addRelativeFilePath(final int index, final String vRelativeFilePath)
			throws IndexOutOfBoundsException {
		// Accepts an index from 0 to the current size. An index equal to the size appends, and
		// later paths shift up by one.
		_relativeFilePathList.add(index, vRelativeFilePath);
	}

	/**
	 * Method clearRelativeFilePath.
	 */
	public void clearRelativeFilePath() {
		_relativeFilePathList.clear();
	}

	/**
	 * Method enumerateRelativeFilePath.
	 * 
	 * @return an Enumeration over all possible elements of this
	 *         collection
	 */
	public Enumeration enumerateRelativeFilePath() {
		// The enumeration walks the live list. Changing the list while it is in use makes the
		// underlying ArrayList iterator fail.
		return new IteratorEnumeration(_relativeFilePathList.iterator());
	}

	/**
	 * Method getRelativeFilePath.
	 * 
	 * @param index
	 * @return the value of the String at the given index
	 * @throws IndexOutOfBoundsException
	 *           if the index given is outside bounds
	 */
	public String getRelativeFilePath(final int index) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _relativeFilePathList.size())
			throw new IndexOutOfBoundsException();

		return (String) _relativeFilePathList.get(index);
	}

	/**
	 * Method getRelativeFilePath.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public String[] getRelativeFilePath() {
		// A zero-length String array makes toArray allocate a new array of the exact size,
		// detached from the list.
		final String[] array = new String[0];
		return (String[]) _relativeFilePathList.toArray(array);
	}

	/**
	 * Method getRelativeFilePathCount.
	 * 
	 * @return the size of this collection
	 */
	public int getRelativeFilePathCount() {
		return _relativeFilePathList.size();
	}

	/**
	 * Only ValidationException becomes false. An empty path or an empty list both lead to false.
	 */
	public boolean isValid() {
		try {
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
	 * Method removeRelativeFilePath.
	 * 
	 * @param vRelativeFilePath
	 * @return true if the object was removed from the
	 *         collection.
	 */
	public boolean removeRelativeFilePath(final String vRelativeFilePath) {
		// Uses String equality and removes only the first matching path.
		final boolean removed = _relativeFilePathList.remove(vRelativeFilePath);
		return removed;
	}

	/**
	 * Method setRelativeFilePath.
	 * 
	 * @param index
	 * @param vRelativeFilePath
	 * @throws IndexOutOfBoundsException
	 *           if the index given is outside bounds
	 */
	public void setRelativeFilePath(final int index, final String vRelativeFilePath)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _relativeFilePathList.size())
			throw new IndexOutOfBoundsException();
		// Replaces the path in place, so the count stays the same.
		_relativeFilePathList.set(index, vRelativeFilePath);
	}

	/**
	 * Method setRelativeFilePath.
	 * 
	 * @param relativeFilePathArray
	 */
	public void setRelativeFilePath(final String[] relativeFilePathArray) {
		// -- copy array
		_relativeFilePathList.clear();

		// Paths are copied one by one. Null elements are added as they are and are left for
		// validation to reject.
		for (int i = 0; i < relativeFilePathArray.length; i++) {
			_relativeFilePathList.add(relativeFilePathArray[i]);
		}
	}

	// ----------/
	// - Fields -/
	// ----------/

	private java.util.ArrayList _relativeFilePathList;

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
	 * @return the unmarshaled NetcdfStorageComplexType
	 */
	public static NetcdfStorageComplexType unmarshalNetcdfStorageComplexType(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (NetcdfStorageComplexType) Unmarshaller.unmarshal(NetcdfStorageComplexType.class,
				reader);
	}

	/**
	 * 
	 * 
	 * @throws ValidationException
	 *           if this object is an invalid instance according
	 *           to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

	{
		// Runs before the constructor body, so the path list is never null.
		_relativeFilePathList = new ArrayList();
	}

}
