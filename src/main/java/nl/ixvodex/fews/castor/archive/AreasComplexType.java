package nl.ixvodex.fews.castor.archive;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class AreasComplexType.
 */
@SuppressWarnings("unused")
public class AreasComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _areaList.
	 */
	private java.util.ArrayList _areaList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public AreasComplexType() {
		super();
		// The list is created here and never reassigned, so getters and the count never meet null;
		// an empty list means no areas.
		this._areaList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vArea
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index it outside the bounds of the underlying array
	 */
	public void addArea(ArchiveAreaComplexType vArea) throws java.lang.IndexOutOfBoundsException {
		// Appends at the end; a plain ArrayList append does not throw the declared
		// IndexOutOfBoundsException.
		this._areaList.add(vArea);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vArea
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index it outside the bounds of the underlying array
	 */
	public void addArea(int index, ArchiveAreaComplexType vArea) throws java.lang.IndexOutOfBoundsException {
		// ArrayList.add accepts an index from 0 up to the current count inclusive and shifts later
		// areas right; other indexes throw.
		this._areaList.add(index, vArea);
	}

	/**
	 * Method clearArea.
	 */
	public void clearArea() {
		this._areaList.clear();
	}

	/**
	 * Method enumerateArea.
	 * 
	 * @return an Enumeration over all possible elements of this vector
	 */
	public java.util.Enumeration enumerateArea() {
		// The enumeration walks the live list; changing the list while it is in use makes the
		// underlying iterator throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._areaList.iterator());
	}

	/**
	 * Method getArea.
	 * 
	 * @param index
	 * @return the value of the ArchiveAreaComplexType at the given index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index it outside the bounds of the underlying array
	 */
	public ArchiveAreaComplexType getArea(int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._areaList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (ArchiveAreaComplexType) _areaList.get(index);
	}

	/**
	 * Method getArea.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public ArchiveAreaComplexType[] getArea() {
		// Returns a new array: changing it leaves the list alone, but the area objects are shared.
		// The descriptor's list handler reads the areas through this method.
		int size = this._areaList.size();
		ArchiveAreaComplexType[] mArray = new ArchiveAreaComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (ArchiveAreaComplexType) _areaList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getAreaCount.
	 * 
	 * @return the size of this collection
	 */
	public int getAreaCount() {
		return this._areaList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Any ValidationException becomes false, and its message is lost.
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
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeArea.
	 * 
	 * @param vArea
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeArea(ArchiveAreaComplexType vArea) {
		// ArrayList.remove uses equals and removes only the first match; false when the area is
		// absent.
		boolean removed = _areaList.remove(vArea);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vArea
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index it outside the bounds of the underlying array
	 */
	public void setArea(int index, ArchiveAreaComplexType vArea) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._areaList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._areaList.set(index, vArea);
	}

	/**
	 * 
	 * 
	 * @param vAreaArray
	 */
	public void setArea(ArchiveAreaComplexType[] vAreaArray) {
		// -- copy array
		_areaList.clear();

		// Cleared first, so the array replaces all areas; an empty array leaves none, which then
		// fails validation, and a null array throws after the list is already cleared.
		for (int i = 0; i < vAreaArray.length; i++) {
			this._areaList.add(vAreaArray[i]);
		}
	}

	public static AreasComplexType unmarshalAreasComplexType(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Element names come from AreasComplexTypeDescriptor: a sequence of area elements in the
		// archive namespace.
		return (AreasComplexType) Unmarshaller.unmarshal(AreasComplexType.class, reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		Validator validator = new Validator();
		// Applies the descriptor's rule that at least one area is present.
		validator.validate(this);
	}

}
