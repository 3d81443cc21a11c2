package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class ConfigTypeComplexType.
 */
public class ConfigTypeComplexType implements Serializable {
	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Field _name
	 */
	private String _name;

	/**
	 * Internal list storage
	 */
	private ArrayList _configRefList;

	// ----------------/
	// - Constructors -
	// ----------------/

	public ConfigTypeComplexType() {
		super();
		// The list starts empty, not null, so getConfigRefCount returns 0 and getConfigRef()
		// returns an empty array before anything is added.
		_configRefList = new ArrayList();
	}

	// -----------/
	// - Methods -
	// -----------/

	public void addConfigRef(final ConfigRefComplexType vConfigRef) throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Null and duplicate references are stored as given.
		_configRefList.add(vConfigRef);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vConfigRef
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addConfigRef(final int index, final ConfigRefComplexType vConfigRef) throws java.lang.IndexOutOfBoundsException {
		// An index equal to the size appends. An index below zero or above the size throws from
		// ArrayList.
		_configRefList.add(index, vConfigRef);
	}

	public void clearConfigRef() {
		// Removes all references but leaves the name untouched.
		_configRefList.clear();
	}

	/**
	 * Method enumerateConfigRef.
	 * 
	 * @return an Enumeration over all elements of this collection
	 */
	public Enumeration enumerateConfigRef() {
		// Backed by the live list. Structural changes during enumeration make the ArrayList
		// iterator throw ConcurrentModificationException.
		return new IteratorEnumeration(_configRefList.iterator());
	}

	/**
	 * Method getConfigRef.
	 * 
	 * @param index
	 * @return the value of the element at index
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public ConfigRefComplexType getConfigRef(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _configRefList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (ConfigRefComplexType) _configRefList.get(index);
	}

	/**
	 * Method getConfigRef.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public ConfigRefComplexType[] getConfigRef() {
		final int size = _configRefList.size();
		// A new array each call, sized to the current count. The elements are the same objects as
		// in the list, so changes to them are visible through both.
		final ConfigRefComplexType[] mArray = new ConfigRefComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (ConfigRefComplexType) _configRefList.get(index);
		}

		return mArray;
	}

	/**
	 * Method getConfigRefCount.
	 * 
	 * @return the size of this collection
	 */
	public int getConfigRefCount() {
		return _configRefList.size();
	}

	/**
	 * Returns the value of field 'name'.
	 * 
	 * @return the value of field 'Name'.
	 */
	public String getName() {
		// Null until set or unmarshalled.
		return this._name;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			// Validation errors become false; other exceptions still propagate.
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws MarshalException
	 *             if object is null or if any SAXException is thrown during marshaling
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws IOException
	 *             if an IOException occurs during marshaling
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws MarshalException
	 *             if object is null or if any SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * 
	 * 
	 * @param vConfigRef
	 * @return true if the object is removed from the collection.
	 */
	public boolean removeConfigRef(final ConfigRefComplexType vConfigRef) {
		// Removes only the first equal element. No equals override is shown, so this matches by
		// identity.
		final boolean removed = _configRefList.remove(vConfigRef);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vConfigRef
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setConfigRef(final int index, final ConfigRefComplexType vConfigRef) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _configRefList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_configRefList.set(index, vConfigRef);
	}

	/**
	 * The list is cleared before the array is read, so a null array throws NullPointerException
	 * with the list already empty. Order and null entries are copied as given.
	 */
	public void setConfigRef(final ConfigRefComplexType[] vConfigRefArray) {
		// -- copy array
		_configRefList.clear();

		for (int i = 0; i < vConfigRefArray.length; i++) {
			_configRefList.add(vConfigRefArray[i]);
		}
	}

	/**
	 * Sets the value of field 'name'.
	 * 
	 * @param name
	 *            the value of field 'name'.
	 */
	public void setName(final String name) {
		// Stored without checks; null or empty names are only caught, if at all, by validate.
		this._name = name;
	}

	/**
	 * Method unmarshalConfigTypeComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled ConfigTypeComplexType
	 * @throws MarshalException
	 *             if object is null or if any SAXException is thrown during marshaling
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public static nl.ixvodex.fews.castor.ConfigTypeComplexType unmarshalConfigTypeComplexType(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The class is passed explicitly, so the unmarshalled root can be cast to this type.
		return (nl.ixvodex.fews.castor.ConfigTypeComplexType) Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.ConfigTypeComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// Validation descends into each held ConfigRefComplexType.
		new Validator().validate(this);
	}
}
