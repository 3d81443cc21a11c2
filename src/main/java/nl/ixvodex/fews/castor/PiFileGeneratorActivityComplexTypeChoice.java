package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;

/**
 * Class PiFileGeneratorActivityComplexTypeChoice.
 */
public class PiFileGeneratorActivityComplexTypeChoice implements java.io.Serializable {


	// --------------------------/
	// - Class/Member Variables --/
	// --------------------------/
	/** Field _mapStackFileList. */
	private ArrayList _mapStackFileList;
	// ----------------/
	// - Constructors --/
	// ----------------/
	public PiFileGeneratorActivityComplexTypeChoice() {
		// Every instance starts with an empty list instead of null. On a new object the count,
		// array and enumeration accessors work and report zero entries.
		super();
		this._mapStackFileList = new ArrayList();
	} // -- nl.ixvodex.fews.castor.PiFileGeneratorActivityComplexTypeChoice()

	// -----------/
	// - Methods --/
	// -----------/
	/**
	 * Method addMapStackFile.
	 *
	 * @param vMapStackFile
	 * @throws IndexOutOfBoundsException
	 */
	public void addMapStackFile(final PiMapStackFileComplexType vMapStackFile)
			throws IndexOutOfBoundsException {
		// Appends at the end. The list keeps duplicates and null entries, and the accessors return
		// entries in the order they were added.
		this._mapStackFileList.add(vMapStackFile);
	} // -- void addMapStackFile(PiMapStackFileComplexType)

	/**
	 * Method addMapStackFile.
	 *
	 * @param index
	 * @param vMapStackFile
	 * @throws IndexOutOfBoundsException
	 */
	public void addMapStackFile(final int index, final PiMapStackFileComplexType vMapStackFile)
			throws IndexOutOfBoundsException {
		// ArrayList rejects an index below zero or above the current size. An index equal to the
		// size appends, and entries at or after the index move up one place.
		this._mapStackFileList.add(index, vMapStackFile);
	} // -- void addMapStackFile(int, PiMapStackFileComplexType)

	/**
	 * Method clearMapStackFile.
	 */
	public void clearMapStackFile() {
		// After this call, getMapStackFile() returns a zero-length array, not null.
		this._mapStackFileList.clear();
	} // -- void clearMapStackFile()

	/**
	 * Method enumerateMapStackFile.
	 *
	 * @return Enumeration
	 */
	public Enumeration enumerateMapStackFile() {
		// The enumeration walks the live list. Adding or removing entries while it is in use makes
		// the list iterator throw ConcurrentModificationException.
		return new IteratorEnumeration(this._mapStackFileList.iterator());
	} // -- Enumeration enumerateMapStackFile()

	/**
	 * Method getMapStackFile.
	 *
	 * @param index
	 * @return PiMapStackFileComplexType
	 * @throws IndexOutOfBoundsException
	 */
	public PiMapStackFileComplexType getMapStackFile(final int index)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._mapStackFileList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (PiMapStackFileComplexType) _mapStackFileList.get(index);
	} // -- PiMapStackFileComplexType getMapStackFile(int)

	/**
	 * Method getMapStackFile.
	 *
	 * @return PiMapStackFileComplexType[]
	 */
	public PiMapStackFileComplexType[] getMapStackFile() {
		// Each call builds a new array. Replacing its slots leaves the list unchanged, but the
		// elements are the same objects the list holds.
		final int size = this._mapStackFileList.size();
		final PiMapStackFileComplexType[] mArray = new PiMapStackFileComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (PiMapStackFileComplexType) _mapStackFileList
					.get(index);
		}
		return mArray;
	} // -- PiMapStackFileComplexType[] getMapStackFile()

	/**
	 * Method getMapStackFileCount.
	 *
	 * @return int
	 */
	public int getMapStackFileCount() {
		return this._mapStackFileList.size();
	} // -- int getMapStackFileCount()

	public boolean isValid() {
		try {
			// Only ValidationException becomes false, and its message is dropped. Call validate()
			// directly to see why a check failed.
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} // -- boolean isValid()

	/**
	 *
	 *
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown
	 *             during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor writes this object as XML to the writer. A ValidationException here means the
		// object did not match the schema.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	} // -- void marshal(java.io.Writer)

	/**
	 *
	 *
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown
	 *             during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} // -- void marshal(org.xml.sax.ContentHandler)

	/**
	 * Method removeMapStackFile.
	 *
	 * @param vMapStackFile
	 * @return boolean
	 */
	public boolean removeMapStackFile(
			final PiMapStackFileComplexType vMapStackFile) {
		// PiMapStackFileComplexType does not override equals, so this removes the first entry that
		// is the same object. It returns false when no entry is.
		final boolean removed = _mapStackFileList.remove(vMapStackFile);
		return removed;
	} // -- boolean removeMapStackFile(PiMapStackFileComplexType)

	/**
	 *
	 *
	 * @param index
	 * @param vMapStackFile
	 * @throws IndexOutOfBoundsException
	 */
	public void setMapStackFile(final int index,
									final PiMapStackFileComplexType vMapStackFile)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._mapStackFileList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._mapStackFileList.set(index, vMapStackFile);
	} // -- void setMapStackFile(int, PiMapStackFileComplexType)

	/**
	 *
	 *
	 * @param mapStackFileArray
	 */
	public void setMapStackFile(
			final PiMapStackFileComplexType[] mapStackFileArray) {
		// -- copy array
		_mapStackFileList.clear();

		// The list is cleared before the copy, so a null array throws NullPointerException here
		// and leaves the list empty. Only references are copied; later changes to the array do not
		// reach this object.
		for (int i = 0; i < mapStackFileArray.length; i++) {
			this._mapStackFileList.add(mapStackFileArray[i]);
		}
	} // -- void setMapStackFile(PiMapStackFileComplexType[])

	/**
	 * Method unmarshalPiFileGeneratorActivityComplexTypeChoice.
	 *
	 * @param reader
	 * @return PiFileGeneratorActivityComplexTypeChoice
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown
	 *             during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public static PiFileGeneratorActivityComplexTypeChoice unmarshalPiFileGeneratorActivityComplexTypeChoice(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor builds a new object from the XML in the reader. The cast holds because this class
		// is passed as the target type.
		return (PiFileGeneratorActivityComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(PiFileGeneratorActivityComplexTypeChoice.class, reader);
	} // -- PiFileGeneratorActivityComplexTypeChoice
	  // unmarshalPiFileGeneratorActivityComplexTypeChoice(java.io.Reader)

	/**
	 *
	 *
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// validate() throws on the first schema violation; isValid() wraps this call and reports
		// false instead.
		validator.validate(this);
	} // -- void validate()

}
