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
 * Class ConfigurationValidationComplexType.
 */
public class ConfigurationValidationComplexType implements Serializable {
	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Field _version
	 */
	private String _version = "1.0";

	/**
	 * Internal list storage
	 */
	private ArrayList _configTypeList;

	// ----------------/
	// - Constructors -
	// ----------------/

	public ConfigurationValidationComplexType() {
		super();
		// version starts at "1.0" through both the field initializer and this call, so a new
		// instance reports "1.0" until setVersion changes it.
		setVersion("1.0");
		// An empty list rather than null, so the count and array methods work on a new instance.
		_configTypeList = new ArrayList();
	}

	// -----------/
	// - Methods -
	// -----------/

	public void addConfigType(final ConfigTypeComplexType vConfigType) throws java.lang.IndexOutOfBoundsException {
		// Appends at the end; null and duplicate entries are accepted.
		_configTypeList.add(vConfigType);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vConfigType
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addConfigType(final int index, final ConfigTypeComplexType vConfigType) throws java.lang.IndexOutOfBoundsException {
		// ArrayList allows index equal to the size, which appends. Negative indexes or indexes
		// past the size throw.
		_configTypeList.add(index, vConfigType);
	}

	public void clearConfigType() {
		// Clears only the config types; version keeps its value.
		_configTypeList.clear();
	}

	/**
	 * Method enumerateConfigType.
	 * 
	 * @return an Enumeration over all elements of this collection
	 */
	public Enumeration enumerateConfigType() {
		// The enumeration reads the live list. Modifying the list while it is in use triggers
		// ConcurrentModificationException from the ArrayList iterator.
		return new IteratorEnumeration(_configTypeList.iterator());
	}

	/**
	 * Method getConfigType.
	 * 
	 * @param index
	 * @return the value of the element at index
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public ConfigTypeComplexType getConfigType(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _configTypeList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (ConfigTypeComplexType) _configTypeList.get(index);
	}

	/**
	 * Method getConfigType.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public ConfigTypeComplexType[] getConfigType() {
		final int size = _configTypeList.size();
		// The array is a new copy of the list's current contents. The entries are shared objects,
		// not copies of them.
		final ConfigTypeComplexType[] mArray = new ConfigTypeComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (ConfigTypeComplexType) _configTypeList.get(index);
		}

		return mArray;
	}

	/**
	 * Method getConfigTypeCount.
	 * 
	 * @return the size of this collection
	 */
	public int getConfigTypeCount() {
		return _configTypeList.size();
	}

	/**
	 * Returns the value of field 'version'.
	 * 
	 * @return the value of field 'Version'.
	 */
	public String getVersion() {
		// "1.0" unless setVersion has been called since construction.
		return this._version;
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
			// Any validation failure in this object or its nested config types gives false.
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
	 * @param vConfigType
	 * @return true if the object is removed from the collection.
	 */
	public boolean removeConfigType(final ConfigTypeComplexType vConfigType) {
		// Only the first matching entry is removed. Matching uses equals, which by default is
		// identity.
		final boolean removed = _configTypeList.remove(vConfigType);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vConfigType
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setConfigType(final int index, final ConfigTypeComplexType vConfigType) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _configTypeList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_configTypeList.set(index, vConfigType);
	}

	/**
	 * Clears before reading the array, so passing null throws NullPointerException and leaves the
	 * list empty. The array's order is kept.
	 */
	public void setConfigType(final ConfigTypeComplexType[] vConfigTypeArray) {
		// -- copy array
		_configTypeList.clear();

		for (int i = 0; i < vConfigTypeArray.length; i++) {
			_configTypeList.add(vConfigTypeArray[i]);
		}
	}

	/**
	 * Sets the value of field 'version'.
	 * 
	 * @param version
	 *            the value of field 'version'.
	 */
	public void setVersion(final String version) {
		// Any string, including null, replaces the "1.0" default without checks; schema rules
		// apply only in validate.
		this._version = version;
	}

	/**
	 * Method unmarshalConfigurationValidationComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled ConfigurationValidationComplexType
	 * @throws MarshalException
	 *             if object is null or if any SAXException is thrown during marshaling
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public static nl.ixvodex.fews.castor.ConfigurationValidationComplexType unmarshalConfigurationValidationComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The class is passed explicitly, so the result can be cast to this type.
		return (nl.ixvodex.fews.castor.ConfigurationValidationComplexType) Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.ConfigurationValidationComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// Validates the whole tree, down to each nested config reference.
		new Validator().validate(this);
	}
}
