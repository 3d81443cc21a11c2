package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Holds the system configurations known to the installation
 * configurator.
 */
public class FewsInstallationConfiguratorComplexType implements
		java.io.Serializable {
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _systemConfigurationList.
	 */
	private java.util.ArrayList _systemConfigurationList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public FewsInstallationConfiguratorComplexType() {
		super();
		// Created eagerly so the collection methods never meet a null list; a new configurator
		// holds no system configurations.
		_systemConfigurationList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Appends a system configuration to the collection.
	 * 
	 * @param vSystemConfiguration
	 */
	public void addSystemConfiguration(
			FewsInstallationComplexType vSystemConfiguration)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Null entries and repeated instances are accepted.
		_systemConfigurationList.add(vSystemConfiguration);
	}

	/**
	 * Inserts a system configuration at the given index.
	 * 
	 * @param index
	 * @param vSystemConfiguration
	 */
	public void addSystemConfiguration(
			int index,
			FewsInstallationComplexType vSystemConfiguration)
			throws java.lang.IndexOutOfBoundsException {
		// An index of 0 to size is accepted, and size appends. Outside that range ArrayList throws
		// IndexOutOfBoundsException without changing the list.
		_systemConfigurationList.add(index, vSystemConfiguration);
	}

	/**
	 * Method clearSystemConfiguration.
	 */
	public void clearSystemConfiguration() {
		_systemConfigurationList.clear();
	}

	/**
	 * Method enumerateSystemConfiguration.
	 * 
	 * @return an Enumeration over all
	 *         FewsInstallationComplexType elements
	 */
	public java.util.Enumeration enumerateSystemConfiguration() {
		// Enumerates the live list. Modifying the list before the enumeration ends makes the
		// iterator throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(
				_systemConfigurationList.iterator());
	}

	/**
	 * Method getSystemConfiguration.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside
	 *             the bounds of the collection
	 * @return FewsInstallationComplexType
	 */
	public FewsInstallationComplexType getSystemConfiguration(
			int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0
				|| index > _systemConfigurationList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The cast is sound only while entries arrive through the typed methods, because the raw
		// list accepts any object.
		return (FewsInstallationComplexType) _systemConfigurationList
				.get(index);
	}

	/**
	 * Method getSystemConfiguration.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return FewsInstallationComplexType[]
	 */
	public FewsInstallationComplexType[] getSystemConfiguration() {
		int size = _systemConfigurationList.size();
		// A new array is filled on each call. Its slots are independent of the list, but the
		// installation objects are shared. An empty list yields a zero-length array.
		FewsInstallationComplexType[] mArray = new FewsInstallationComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (FewsInstallationComplexType) _systemConfigurationList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getSystemConfigurationCount.
	 * 
	 * @return the size of this collection
	 */
	public int getSystemConfigurationCount() {
		return _systemConfigurationList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Any ValidationException becomes false; other exceptions still escape.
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
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeSystemConfiguration.
	 * 
	 * @param vSystemConfiguration
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeSystemConfiguration(
			FewsInstallationComplexType vSystemConfiguration) {
		// Only the first equal entry is removed. The result is false when no entry matches.
		boolean removed = _systemConfigurationList
				.remove(vSystemConfiguration);
		return removed;
	}

	/**
	 * Replaces the system configuration at the given index.
	 * 
	 * @param index
	 * @param vSystemConfiguration
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside
	 *             the bounds of the collection
	 */
	public void setSystemConfiguration(
			int index,
			FewsInstallationComplexType vSystemConfiguration)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0
				|| index > _systemConfigurationList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_systemConfigurationList.set(index, vSystemConfiguration);
	}

	/**
	 * Replaces the whole collection with the given array.
	 * 
	 * @param systemConfigurationArray
	 */
	public void setSystemConfiguration(
			FewsInstallationComplexType[] systemConfigurationArray) {
		// -- copy array
		_systemConfigurationList.clear();

		// The old configurations are cleared before the loop, so a null array throws
		// NullPointerException after they are gone. An empty array leaves the list empty.
		for (int i = 0; i < systemConfigurationArray.length; i++) {
			_systemConfigurationList.add(systemConfigurationArray[i]);
		}
	}

	/**
	 * Method unmarshalFewsInstallationConfiguratorComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 *         null or if any SAXException is thrown during
	 *         marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 *         object is an invalid instance according to the
	 *         schema
	 * @return the unmarshaled
	 *         FewsInstallationConfiguratorComplexType
	 */
	public static nl.ixvodex.fews.castor.FewsInstallationConfiguratorComplexType unmarshalFewsInstallationConfiguratorComplexType(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Reads one XML document into a fresh instance; the cast matches the target class given to
		// Castor.
		return (nl.ixvodex.fews.castor.FewsInstallationConfiguratorComplexType) Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.FewsInstallationConfiguratorComplexType.class,
						reader);
	}

	/**
	 * Validates this object against the schema.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 *         object is an invalid instance according to the
	 *         schema
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
