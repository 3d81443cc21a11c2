package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * This defines the permissions for the ModuleInstances.
 *             
 * 
 */
public class PermissionsComplexType implements java.io.Serializable
{


	// -------------------------/
	// - Class/Member Variables -
	// -------------------------/
	/**
	 * The permissions, each naming the usergroups that can work with the module instance.
	 *             
	 */
	private java.util.ArrayList _permissionList;

	// ----------------/
	// - Constructors -
	// ----------------/

	public PermissionsComplexType()
	{
		super();
		// The permission list starts empty and the shown code never reassigns it.
		_permissionList = new ArrayList();
	}

	// -----------/
	// - Methods -
	// -----------/


	public void addPermission(final PermissionComplexType vPermission)
			throws java.lang.IndexOutOfBoundsException
	{
		// Appends to the end. ArrayList stores null and repeated permissions as given.
		_permissionList.add(vPermission);
	}

	public void addPermission(final int index, final PermissionComplexType vPermission)
			throws java.lang.IndexOutOfBoundsException
	{
		// Shifts the permission at index and later ones one place right. ArrayList throws
		// IndexOutOfBoundsException unless 0 <= index <= size.
		_permissionList.add(index, vPermission);
	}

	/**
	 * Removes all permissions from this collection.
	 */
	public void clearPermission()
	{
		_permissionList.clear();
	}

	/**
	 * Method enumeratePermission.
	 * 
	 * @return an Enumeration over all elements of this collection
	 */
	public java.util.Enumeration enumeratePermission()
	{
		// Backed by the live list. Adding or removing permissions while enumerating makes the next
		// step fail.
		return new org.exolab.castor.util.IteratorEnumeration(_permissionList
				.iterator());
	}

	public PermissionComplexType getPermission(final int index)
			throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if (index < 0 || index > _permissionList.size())
		{
			throw new IndexOutOfBoundsException();
		}

		return (PermissionComplexType) _permissionList.get(index);
	}

	/**
	 * Method getPermission.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public PermissionComplexType[] getPermission()
	{
		int size = _permissionList.size();
		PermissionComplexType[] mArray = new PermissionComplexType[size];
		// Copies into a new array sized to the current count. An empty list gives a zero-length
		// array.
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (PermissionComplexType) _permissionList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getPermissionCount.
	 * 
	 * @return the size of this collection
	 */
	public int getPermissionCount()
	{
		return _permissionList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid()
	{
		try
		{
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex)
		{
			// Any ValidationException becomes false with its details dropped.
			return false;
		}
		return true;
	}

	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public boolean removePermission(final PermissionComplexType vPermission)
	{
		// Uses equals, removes only the first match, and returns false when no permission matches.
		return _permissionList.remove(vPermission);
	}

	public void setPermission(final int index, final PermissionComplexType vPermission)
			throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if (index < 0 || index > _permissionList.size())
		{
			throw new IndexOutOfBoundsException();
		}
		_permissionList.set(index, vPermission);
	}

	public void setPermission(final PermissionComplexType[] vPermissionArray)
	{
		// Existing permissions are dropped first, so the list ends up holding exactly the array's
		// entries in order.
		_permissionList.clear();

		for (int i = 0; i < vPermissionArray.length; i++)
		{
			_permissionList.add(vPermissionArray[i]);
		}
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.PermissionsComplexType
	 */
	public static nl.ixvodex.fews.castor.PermissionsComplexType unmarshalPermissionsComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		return (nl.ixvodex.fews.castor.PermissionsComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.PermissionsComplexType.class,
						reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// Validates this object and, through Castor's descriptors, the permissions it holds.
		validator.validate(this);
	}

}
