package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Defines that the specified usergroups can work with the module instance.
 *             
 * 
 */
public class PermissionComplexType implements java.io.Serializable
{


	// -------------------------/
	// - Class/Member Variables -
	// -------------------------/
	/**
	 * The id of the permission.
	 *                     
	 */
	private java.lang.String _id;

	/**
	 * Indicates if this permission will be applied.
	 *                         Default true
	 *                     
	 */
	private java.lang.String _enabled;

	/**
	 * List of usergroups that have permission to work with the module
	 *                     instance.
	 *                 
	 */
	private java.util.ArrayList _userGroupList;

	// ----------------/
	// - Constructors -
	// ----------------/

	public PermissionComplexType()
	{
		super();
		// enabled starts as the string "true", so a permission read from XML without an enabled
		// value stays enabled. The value is kept as text and is not parsed here.
		setEnabled("true");
		// The user group list starts empty and the shown code never reassigns it.
		_userGroupList = new ArrayList();
	}

	// -----------/
	// - Methods -
	// -----------/


	public void addUserGroup(final UserGroupId vUserGroup)
			throws java.lang.IndexOutOfBoundsException
	{
		// Appends to the end. ArrayList keeps null and repeated user groups.
		_userGroupList.add(vUserGroup);
	}

	public void addUserGroup(final int index, final UserGroupId vUserGroup)
			throws java.lang.IndexOutOfBoundsException
	{
		// Shifts later user groups one place right. ArrayList throws IndexOutOfBoundsException
		// unless 0 <= index <= size.
		_userGroupList.add(index, vUserGroup);
	}

	/**
	 * Removes all user groups from this collection.
	 */
	public void clearUserGroup()
	{
		_userGroupList.clear();
	}

	/**
	 * Method enumerateUserGroup.
	 * 
	 * @return an Enumeration over all elements of this collection
	 */
	public java.util.Enumeration enumerateUserGroup()
	{
		// Walks the live list. Changing the user groups mid-enumeration makes the next step fail.
		return new org.exolab.castor.util.IteratorEnumeration(_userGroupList
				.iterator());
	}

	/**
	 * Returns the value of field 'enabled'. The field 'enabled' has the 
	 * following description: Indicates if this permission will be applied.
	 *                         Default true
	 *                     
	 * 
	 * @return the value of field 'Enabled'.
	 */
	public java.lang.String getEnabled()
	{
		return _enabled;
	}

	/**
	 * Returns the value of field 'id'. The field 'id' has the following
	 * description: The id of the permission.
	 *                     
	 * 
	 * @return the value of field 'Id'.
	 */
	public java.lang.String getId()
	{
		// Null until set or unmarshalled, because the constructor assigns no id.
		return _id;
	}

	public UserGroupId getUserGroup(final int index)
			throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if (index < 0 || index > _userGroupList.size())
		{
			throw new IndexOutOfBoundsException();
		}

		return (UserGroupId) _userGroupList.get(index);
	}

	/**
	 * Method getUserGroup.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public UserGroupId[] getUserGroup()
	{
		int size = _userGroupList.size();
		UserGroupId[] mArray = new UserGroupId[size];
		// Fresh array per call with the same UserGroupId objects. An empty list gives a
		// zero-length array.
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (UserGroupId) _userGroupList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getUserGroupCount.
	 * 
	 * @return the size of this collection
	 */
	public int getUserGroupCount()
	{
		return _userGroupList.size();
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
			// Reports failure as false and drops the reason.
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

	public boolean removeUserGroup(final UserGroupId vUserGroup)
	{
		// Removes at most the first equal user group and returns whether one was found.
		return _userGroupList.remove(vUserGroup);
	}

	/**
	 * Sets the value of field 'enabled'. The field 'enabled' has the 
	 * following description: Indicates if this permission will be applied.
	 *                         Default true
	 *                     
	 * 
	 * @param enabled the value of field 'enabled'.
	 */
	public void setEnabled(final java.lang.String enabled)
	{
		// Any string, including null, is stored as given. Null replaces the "true" default set in
		// the constructor.
		this._enabled = enabled;
	}

	/**
	 * Sets the value of field 'id'. The field 'id' has the following
	 * description: The id of the permission.
	 *                     
	 * 
	 * @param id the value of field 'id'.
	 */
	public void setId(final java.lang.String id)
	{
		this._id = id;
	}

	public void setUserGroup(final int index, final UserGroupId vUserGroup)
			throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if (index < 0 || index > _userGroupList.size())
		{
			throw new IndexOutOfBoundsException();
		}
		_userGroupList.set(index, vUserGroup);
	}

	public void setUserGroup(final UserGroupId[] vUserGroupArray)
	{
		// Replaces all user groups with the array's entries in order. An empty array leaves none.
		_userGroupList.clear();

		for (int i = 0; i < vUserGroupArray.length; i++)
		{
			_userGroupList.add(vUserGroupArray[i]);
		}
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @return the unmarshaled nl.ixvodex.fews.castor.PermissionComplexType
	 */
	public static nl.ixvodex.fews.castor.PermissionComplexType unmarshalPermissionComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		// Castor builds the object through the no-argument constructor, so enabled is "true"
		// unless the XML supplies a value.
		return (nl.ixvodex.fews.castor.PermissionComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.PermissionComplexType.class,
						reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
