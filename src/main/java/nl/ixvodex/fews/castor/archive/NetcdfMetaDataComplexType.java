package nl.ixvodex.fews.castor.archive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.archive.types.MetaDataVersionType;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Holds an optional version, a shared group of general settings and a required list of netcdf
 * entries, in that XML order. An instance with no netcdf entry fails validation.
 */
public class NetcdfMetaDataComplexType implements java.io.Serializable {
	// ----------------/
	// - Constructors -/
	// ----------------/

	public NetcdfMetaDataComplexType() {
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addNetcdf.
	 * 
	 * @param vNetcdf
	 * @throws IndexOutOfBoundsException
	 *           if the index given is outside bounds
	 */
	public void addNetcdf(final ObservedNetcdfComplexType vNetcdf) throws IndexOutOfBoundsException {
		_netcdfList.add(vNetcdf);
	}

	/**
	 * Method addNetcdf.
	 * 
	 * @param index
	 * @param vNetcdf
	 * @throws IndexOutOfBoundsException
	 *           if the index given is outside bounds
	 */
	public void addNetcdf(final int index, final ObservedNetcdfComplexType vNetcdf)
			throws IndexOutOfBoundsException {
		// Accepts an index from 0 to the current size. An index equal to the size appends, and
		// later entries shift up by one.
		_netcdfList.add(index, vNetcdf);
	}

	/**
	 * Method clearNetcdf.
	 */
	public void clearNetcdf() {
		_netcdfList.clear();
	}

	/**
	 * Method enumerateNetcdf.
	 * 
	 * @return an Enumeration over all possible elements of this
	 *         collection
	 */
	public Enumeration enumerateNetcdf() {
		// The enumeration walks the live list. Changing the list while it is in use makes the
		// underlying ArrayList iterator fail.
		return new IteratorEnumeration(_netcdfList.iterator());
	}

	/**
	 * Method getNetcdf.
	 * 
	 * @param index
	 * @return the value of the ObservedNetcdfComplexType at the
	 *         given index
	 * @throws IndexOutOfBoundsException
	 *           if the index given is outside bounds
	 */
	public ObservedNetcdfComplexType getNetcdf(final int index) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _netcdfList.size())
			throw new IndexOutOfBoundsException();

		return (ObservedNetcdfComplexType) _netcdfList.get(index);
	}

	/**
	 * Method getNetcdf.Returns the contents of the collection
	 * in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public ObservedNetcdfComplexType[] getNetcdf() {
		// A zero-length typed array makes toArray allocate a new array of the exact size, so the
		// result is detached from the list.
		final ObservedNetcdfComplexType[] array = new ObservedNetcdfComplexType[0];
		return (ObservedNetcdfComplexType[]) _netcdfList.toArray(array);
	}

	/**
	 * Method getNetcdfCount.
	 * 
	 * @return the size of this collection
	 */
	public int getNetcdfCount() {
		return _netcdfList.size();
	}

	/**
	 * Returns the value of field 'sharedGeneralSettingsGroup'.
	 * 
	 * @return the value of field 'SharedGeneralSettingsGroup'.
	 */
	public SharedGeneralSettingsGroup getSharedGeneralSettingsGroup() {
		return this._sharedGeneralSettingsGroup;
	}

	/**
	 * Returns the value of field 'version'.
	 * 
	 * @return the value of field 'Version'.
	 */
	public MetaDataVersionType getVersion() {
		return this._version;
	}

	/**
	 * Only ValidationException becomes false. Other runtime failures still propagate.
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
	 * Method removeNetcdf.
	 * 
	 * @param vNetcdf
	 * @return true if the object was removed from the
	 *         collection.
	 */
	public boolean removeNetcdf(final ObservedNetcdfComplexType vNetcdf) {
		// Removes only the first entry equal to the argument. Duplicates stay in the list.
		final boolean removed = _netcdfList.remove(vNetcdf);
		return removed;
	}

	/**
	 * Method setNetcdf.
	 * 
	 * @param index
	 * @param vNetcdf
	 * @throws IndexOutOfBoundsException
	 *           if the index given is outside bounds
	 */
	public void setNetcdf(final int index, final ObservedNetcdfComplexType vNetcdf)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _netcdfList.size())
			throw new IndexOutOfBoundsException();
		// Replaces the entry in place, so the count stays the same.
		_netcdfList.set(index, vNetcdf);
	}

	/**
	 * Method setNetcdf.
	 * 
	 * @param netcdfArray
	 */
	public void setNetcdf(final ObservedNetcdfComplexType[] netcdfArray) {
		// -- copy array
		_netcdfList.clear();

		// Copies element by element after clearing, so the previous entries are dropped and the
		// caller's array is not kept.
		for (int i = 0; i < netcdfArray.length; i++) {
			_netcdfList.add(netcdfArray[i]);
		}
	}

	/**
	 * Sets the value of field 'sharedGeneralSettingsGroup'.
	 * 
	 * @param sharedGeneralSettingsGroup
	 *          the value of field 'SharedGeneralSettingsGroup'.
	 */
	public void setSharedGeneralSettingsGroup(final SharedGeneralSettingsGroup sharedGeneralSettingsGroup) {
		// Stored by reference. The descriptor marks this field as a container, so the group's own
		// fields appear directly inside this element.
		this._sharedGeneralSettingsGroup = sharedGeneralSettingsGroup;
	}

	/**
	 * Sets the value of field 'version'.
	 * 
	 * @param version
	 *          the value of field 'Version'.
	 */
	public void setVersion(final MetaDataVersionType version) {
		// The version is not marked required, so null is allowed and leaves the element out.
		this._version = version;
	}

	// ----------/
	// - Fields -/
	// ----------/

	/**
	 * Field _version.
	 */
	private MetaDataVersionType _version;

	/**
	 * Field _sharedGeneralSettingsGroup.
	 */
	private SharedGeneralSettingsGroup _sharedGeneralSettingsGroup;

	/**
	 * Field _netcdfList.
	 */
	private java.util.ArrayList _netcdfList;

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
	 * @return the unmarshaled NetcdfMetaDataComplexType
	 */
	public static NetcdfMetaDataComplexType unmarshalNetcdfMetaDataComplexType(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (NetcdfMetaDataComplexType) Unmarshaller.unmarshal(NetcdfMetaDataComplexType.class,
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
		// Fails when the netcdf list is empty, because of the minimum of one set in the
		// descriptor.
		validator.validate(this);
	}

	{
		// Runs before the constructor body, so the netcdf list is never null.
		_netcdfList = new ArrayList();
	}

}
